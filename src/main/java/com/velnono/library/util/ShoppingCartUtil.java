/*
 * Keeps a shopping cart as a JSON list of ShopBean entries, each holding a list of BooksBean,
 * under the "shopping_cart" key through SharedPreUtils. Every operation reads the whole string,
 * parses it with Gson, changes the list and writes all of it back, so SharedPreUtils.init must
 * have run first. Delete and change address a shop and a book by list index, so those positions
 * must follow the order getBrowseRecord returns.
 */
package com.velnono.library.util;

import com.velnono.library.bean.BooksBean;
import com.velnono.library.bean.ShopBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShoppingCartUtil {
	public static void addShopingCart(BooksBean tmpBooksBean){
		if(tmpBooksBean!=null){
			String strRecord = SharedPreUtils.getString("shopping_cart", "");
			Gson gson = new Gson();
			// Gson returns null for the empty default string, which the else branch below turns
			// into a new list.
			ArrayList<ShopBean> recordList = gson.fromJson(strRecord,new TypeToken<List<ShopBean>>(){}.getType());//接收
			// An add time of 0 is stamped with the current milliseconds, and that time also
			// becomes the shop's shopping_cart_time.
			if(tmpBooksBean.getAddTime()==0){
				tmpBooksBean.setAddTime(new Date().getTime());
			}
			boolean isShopExist = false;
			if(recordList!=null){
				
				for(int i=0;i<recordList.size();i++){
					ShopBean tmpShopBean = recordList.get(i);
					// A book belongs to the shop whose id equals its user id; within a shop, books
					// are matched by name, so adding "A" twice to shop 7 keeps one "A" but still
					// refreshes the shop's name and time and clears edit and select.
					if(tmpShopBean.getShopId()==tmpBooksBean.getUserId()){
						boolean isBookExist = false;
						 ArrayList<BooksBean> list_temp = tmpShopBean.getBookList();
						for(int j=0;j<list_temp.size();j++){
							BooksBean tmpBook = list_temp.get(j);
							if(tmpBook.getBook_name().equals(tmpBooksBean.getBook_name())){
								isBookExist = true;
								break;
							}
						}
						if(!isBookExist){
							list_temp.add(tmpBooksBean);
						}
						tmpShopBean.setBookList(list_temp);
						tmpShopBean.setShopId(tmpBooksBean.getUserId());
						tmpShopBean.setShopName(tmpBooksBean.getUserNm());
						tmpShopBean.setShopping_cart_time(tmpBooksBean.getAddTime());
						tmpShopBean.setEdit(false);
						tmpShopBean.setSelect(false);
						isShopExist = true;
						break;
					}
				}
			}else{
				  recordList = new ArrayList<ShopBean>(); 
			}
			// A book for a shop not yet in the cart creates that shop at the end of the list.
			if(!isShopExist){
				ShopBean tmpShopBean = new ShopBean();
				 ArrayList<BooksBean> list_temp = new ArrayList<BooksBean>();
				 list_temp.add(tmpBooksBean);
				 tmpShopBean.setBookList(list_temp);
				 tmpShopBean.setShopId(tmpBooksBean.getUserId());
				 tmpShopBean.setShopName(tmpBooksBean.getUserNm());
				 tmpShopBean.setShopping_cart_time(tmpBooksBean.getAddTime());
				 tmpShopBean.setEdit(false);
				 tmpShopBean.setSelect(false);
				 
				recordList.add(tmpShopBean);
			}
			String strNewRecord = gson.toJson(recordList,new TypeToken<List<ShopBean>>(){}.getType());
			SharedPreUtils.putString("shopping_cart", strNewRecord);
		}
	}
	
	/**
	 * position1 is the shop index and position2 the book index; out-of-range positions throw
	 * IndexOutOfBoundsException, and an empty stored cart parses to null and throws
	 * NullPointerException.
	 */
	public static Boolean deleteShopingCart(int position1,int position2){
		System.out.println("----test-position1->>"+position1);
		System.out.println("----test-position2>>"+position2);
		String strRecord = SharedPreUtils.getString("shopping_cart", "");
		Gson gson = new Gson();
		ArrayList<ShopBean> recordList = gson.fromJson(strRecord,new TypeToken<List<ShopBean>>(){}.getType());//接收
		// With several shops, removing a shop's last book also removes the shop; e.g. [S1 with one
		// book, S2] after delete(0, 0) becomes [S2].
		if(recordList.size()>1){
			if(recordList.get(position1).getBookList().size()>1){
				recordList.get(position1).getBookList().remove(position2);
			}else{
				recordList.get(position1).getBookList().remove(position2);
				recordList.remove(position1);
			}
			
			String strNewRecord = gson.toJson(recordList,new TypeToken<List<ShopBean>>(){}.getType());
			SharedPreUtils.putString("shopping_cart", strNewRecord);
			return true;
		}else{
			if(recordList.get(position1).getBookList().size()>1){
				recordList.get(position1).getBookList().remove(position2);
			}else{
				// When the only shop loses its only book, the cart is stored as "[]".
				recordList =new ArrayList<ShopBean>();
			}
			String strNewRecord = gson.toJson(recordList,new TypeToken<List<ShopBean>>(){}.getType());
			SharedPreUtils.putString("shopping_cart", strNewRecord);
			return true;
		}
		
	}
	public static void changeShopingCart(int position1,int position2,int num){
		System.out.println("----test2-position1->>"+position1);
		System.out.println("----test2-position2>>"+position2);
		String strRecord = SharedPreUtils.getString("shopping_cart", "");
		Gson gson = new Gson();
		ArrayList<ShopBean> recordList = gson.fromJson(strRecord,new TypeToken<List<ShopBean>>(){}.getType());//接收
		// The count is stored as text, e.g. 3 becomes "3", with no range check, so 0 or negative
		// values are stored as given.
		recordList.get(position1).getBookList().get(position2).setBookNum(""+num);
		String strNewRecord = gson.toJson(recordList,new TypeToken<List<ShopBean>>(){}.getType());
		SharedPreUtils.putString("shopping_cart", strNewRecord);
	}
	/**
	 * Returns a newly parsed list, empty when nothing is stored; changes to it are saved only
	 * through the methods above.
	 */
	public static ArrayList<ShopBean> getBrowseRecord(){
		String strRecord = SharedPreUtils.getString("shopping_cart", "");
		Gson gson = new Gson();
		ArrayList<ShopBean> recordList = gson.fromJson(strRecord,new TypeToken<List<ShopBean>>(){}.getType());//接收
		if(recordList==null){
			recordList = new ArrayList<ShopBean>();
		}
		
		return  recordList;
	}
	 
	
}
