package com.velnono.library.adapter;

import android.content.Context;

import com.velnono.library.bean.LibDeviceBean;

import java.util.ArrayList;

/**
 * Drop-down list of the library's devices (where to pick up an ordered book): their beans carry
 * no library name, so each row shows the device name.
 */
public class PopDeviceadAdapter extends PopLibraryAdapter {

	public PopDeviceadAdapter(Context context, ArrayList<LibDeviceBean> list) {
		super(context, list);
	}
}
