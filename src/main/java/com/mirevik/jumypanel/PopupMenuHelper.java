package com.mirevik.jumypanel;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/**
 * A popup menu anchored to a view (the dashboard's menu button).
 */
public class PopupMenuHelper extends PopupMenu {

    public interface MenuItemClickListener extends PopupMenu.OnMenuItemClickListener {
    }

    public PopupMenuHelper(Context context, View anchor) {
        super(context, anchor);
    }
}
