/*
 * Pairs a string resource with a drawable for each menu entry and keeps one lazily built list of
 * the six entries, shared by all callers.
 */
package it.ixdavia.doghealth.object;

import it.ixdavia.doghealth.R;

import java.util.ArrayList;

@Deprecated
public class MenuItemCustom {
	
	/**
	 * Each constant equals the index of its entry in the list built by getLstMenuItems, so the add
	 * order there must match these values.
	 */
	public static final int REMOVE = 0;
	public static final int SETTINGS = 1;
	public static final int RESTORE_BACKUP_CLOUD = 2;
	public static final int RESTORE_BACKUP_LOCAL = 3;
	public static final int PROMO = 4;
	public static final int ABOUT = 5;
	
	private int titleId;
	public int getTitleId() {
		return titleId;
	}
	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}
	private int imageId;
	public int getImageId() {
		return imageId;
	}
	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
	
	
	
	public MenuItemCustom(int titleId, int imageId) {
		super();
		this.titleId = titleId;
		this.imageId = imageId;
	}
	
	private static ArrayList<MenuItemCustom> lstMenuItems; 

	/**
	 * Builds the list on the first call only. Later calls return the same instance, so changes a
	 * caller makes to it are seen by every later caller.
	 */
	public static ArrayList<MenuItemCustom> getLstMenuItems() {
		if(lstMenuItems == null){
			lstMenuItems = new ArrayList<MenuItemCustom>();
			lstMenuItems.add(new MenuItemCustom(R.string.elimina, R.drawable.action_discard));
			lstMenuItems.add(new MenuItemCustom(R.string.settings, R.drawable.action_settings));
			lstMenuItems.add(new MenuItemCustom(R.string.restore_backup_cloud, R.drawable.action_backup_cloud));
			lstMenuItems.add(new MenuItemCustom(R.string.restore_backup, R.drawable.action_backup));
			lstMenuItems.add(new MenuItemCustom(R.string.promo_code, R.drawable.action_accounts));
			lstMenuItems.add(new MenuItemCustom(R.string.about, R.drawable.action_about));
		}
		return lstMenuItems;
	}
	
}
