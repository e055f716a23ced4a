package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallezo.traveller.model.Pdm;

import java.util.ArrayList;

/**
 * The list of predefined chat messages, shown at the bottom of the screen in the place of the
 * soft keyboard, with the keyboard's height. It watches the root view to learn when the keyboard
 * opens or closes and how tall it is; a popup asked for while the keyboard is still opening
 * shows once it is open.
 */
public class ChatTemplatePopup extends PopupWindow {

    public interface Callback {
        void onTemplateSelected(Pdm template);
    }

    public interface Listener {
        void onKeyboardOpen(int keyboardHeight);

        void onKeyboardClose();
    }

    // used until the keyboard has been seen once
    private static final int DEFAULT_HEIGHT_DP = 250;

    private final View rootView;
    private Callback callback;
    private Listener keyboardListener;
    private boolean keyboardOpen;
    private boolean showPending;

    public ChatTemplatePopup(Activity activity, View rootView, final ArrayList<Pdm> templates) {
        super(activity);
        this.rootView = rootView;

        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<Pdm>(activity, android.R.layout.simple_list_item_1, templates) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).value);
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    callback.onTemplateSelected(templates.get(position));
                }
            }
        });
        setContentView(list);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_HEIGHT_DP,
                activity.getResources().getDisplayMetrics()));
        // Not focusable, so the keyboard and the message box keep working under the popup.
        setFocusable(false);
    }

    public void initKeyboardListener() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int screenHeight = rootView.getRootView().getHeight();
                int keyboardHeight = screenHeight - visible.bottom;
                // A covered strip of more than a quarter of the screen is the keyboard, not a
                // navigation bar.
                if (keyboardHeight > screenHeight / 4) {
                    setHeight(keyboardHeight);
                    if (!keyboardOpen) {
                        keyboardOpen = true;
                        if (keyboardListener != null) {
                            keyboardListener.onKeyboardOpen(keyboardHeight);
                        }
                    }
                    if (showPending) {
                        showPending = false;
                        showAtBottom();
                    }
                } else if (keyboardOpen) {
                    keyboardOpen = false;
                    if (keyboardListener != null) {
                        keyboardListener.onKeyboardClose();
                    }
                }
            }
        });
    }

    public void setOnKeyboardListener(Listener listener) {
        keyboardListener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isKeyboardOpen() {
        return keyboardOpen;
    }

    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /** Shows the popup as soon as the keyboard, which the caller is opening, is open. */
    public void showAtBottomPending() {
        if (keyboardOpen) {
            showAtBottom();
        } else {
            showPending = true;
        }
    }

    @Override
    public void dismiss() {
        showPending = false;
        super.dismiss();
    }
}
