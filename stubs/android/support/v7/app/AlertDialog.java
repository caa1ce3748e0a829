// Stand-in for the Android support library's android.support.v7.app.AlertDialog and its Builder: both hand on to
// the platform android.app.AlertDialog, which does the work.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Unlike the support library's AlertDialog, which extends AppCompatDialog and so Dialog, this stub
 * only implements DialogInterface around a platform dialog. It cannot be passed where a Dialog is
 * wanted, and it takes the platform theme rather than AppCompat's look.
 */
public class AlertDialog implements DialogInterface {
    private final android.app.AlertDialog dialog;

    AlertDialog(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void cancel() {
        dialog.cancel();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public Button getButton(int whichButton) {
        return dialog.getButton(whichButton);
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    public ListView getListView() {
        return dialog.getListView();
    }

    public void setOnShowListener(OnShowListener listener) {
        dialog.setOnShowListener(listener);
    }

    public <T extends View> T findViewById(int id) {
        return dialog.findViewById(id);
    }

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setCustomTitle(View view) {
            builder.setCustomTitle(view);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setView(View view) {
            builder.setView(view);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            builder.setNeutralButton(text, listener);
            return this;
        }

        public Builder setItems(CharSequence[] items, OnClickListener listener) {
            builder.setItems(items, listener);
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, OnClickListener listener) {
            builder.setAdapter(adapter, listener);
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog(builder.create());
        }
    }
}
