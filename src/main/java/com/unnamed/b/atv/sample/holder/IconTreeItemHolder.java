package com.unnamed.b.atv.sample.holder;

/**
 * Holds the value type that the task tree's nodes carry.
 */
public class IconTreeItemHolder {

	public static class IconTreeItem {
		public int icon;
		public String text;

		public IconTreeItem(int icon, String text) {
			this.icon = icon;
			this.text = text;
		}
	}
}
