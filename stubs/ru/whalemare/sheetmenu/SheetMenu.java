package ru.whalemare.sheetmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;

/**
 * Stand-in for the SheetMenu library: shows a menu resource's items as a list dialog and hands the
 * chosen item to the listener.
 */
public class SheetMenu {
    private final Context context;
    private int menuRes;
    private boolean autoCancel;
    private MenuItem.OnMenuItemClickListener click;

    private SheetMenu(Context context) {
        this.context = context;
    }

    public static SheetMenu with(Context context) {
        return new SheetMenu(context);
    }

    public SheetMenu setMenu(int menuRes) {
        this.menuRes = menuRes;
        return this;
    }

    public SheetMenu setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    public SheetMenu setClick(MenuItem.OnMenuItemClickListener click) {
        this.click = click;
        return this;
    }

    public void show() {
        PopupMenu popup = new PopupMenu(context, new View(context));
        popup.inflate(menuRes);
        final Menu menu = popup.getMenu();
        CharSequence[] titles = new CharSequence[menu.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = menu.getItem(i).getTitle();
        }
        // Shows a plain AlertDialog list of the item titles only, where the SheetMenu library
        // shows the menu in a bottom sheet.
        final AlertDialog dialog = new AlertDialog.Builder(context).setItems(titles, null).show();
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (autoCancel) dialog.dismiss();
                if (click != null) click.onMenuItemClick(menu.getItem(position));
            }
        });
    }
}
