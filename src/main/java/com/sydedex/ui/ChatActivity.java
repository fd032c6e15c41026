/*
 * Shows and sends plain text messages between the logged-in chat account and one other account.
 * onCreate reads the partner's id and wires an ArrayAdapter over the messages list. refresh
 * rebuilds that list from the chat client's conversation and notifies the adapter; it runs once at
 * start and again after each send. The adapter decides per row whether the sender is the current
 * user, and that picks the alignment.
 */
package com.sydedex.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.velnono.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Text chat with one reader (Intent extras userId = the reader's chat account, nickName,
 * headIcon) through the Hyphenate chat client: the conversation, oldest first, own messages on
 * the right.
 */
public class ChatActivity extends FragmentActivity implements View.OnClickListener {

	private String userId;
	private EditText activity_chat_edt_content;
	/**
	 * Backing list of the adapter itself: refresh clears and refills this same object instead of
	 * replacing it, so the adapter keeps seeing it.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private ArrayAdapter<EMMessage> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		userId = getIntent().getStringExtra("userId");
		((TextView) findViewById(R.id.activity_top_tv_title)).setText(getIntent().getStringExtra("nickName"));
		activity_chat_edt_content = (EditText) findViewById(R.id.activity_chat_edt_content);
		adapter = new ArrayAdapter<EMMessage>(this, android.R.layout.simple_list_item_1, messages) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				EMMessage message = getItem(position);
				// A row counts as own when its sender equals the logged-in account; any other
				// sender is placed on the left.
				boolean mine = TextUtils.equals(message.getFrom(), EMClient.getInstance().getCurrentUser());
				tv.setGravity(mine ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL);
				tv.setText(message.getBody());
				return tv;
			}
		};
		((ListView) findViewById(R.id.activity_chat_lv)).setAdapter(adapter);
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
		findViewById(R.id.activity_chat_btn_send).setOnClickListener(this);
		refresh();
	}

	private void refresh() {
		// Looked up by the partner's account id; when the client has no conversation for it, the
		// list stays empty.
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId);
		messages.clear();
		if (conversation != null) {
			messages.addAll(conversation.getAllMessages());
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Checks run in order: empty or blank-only text shows 请输入消息, then no logged-in account shows
	 * 请登录, and only then is the message sent to userId.
	 */
	private void send() {
		String content = activity_chat_edt_content.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入消息", Toast.LENGTH_SHORT).show();
		} else if (EMClient.getInstance().getCurrentUser() == null) {
			Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
		} else {
			EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(content, userId));
			// The input box is cleared and the list is re-read from the conversation after the
			// message is handed to the chat client.
			activity_chat_edt_content.setText("");
			refresh();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_top_lin_left:
			finish();
			break;
		case R.id.activity_chat_btn_send:
			send();
			break;
		default:
			break;
		}
	}
}
