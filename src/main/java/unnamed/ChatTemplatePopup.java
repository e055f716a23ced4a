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

    private final View mRootView;
    private Callback mCallback;
    private Listener mKeyboardListener;
    private boolean mKeyboardOpen;
    private boolean mShowPending;

    public ChatTemplatePopup(Activity activity, View rootView, final ArrayList<Pdm> templates) {
        super(activity);
        mRootView = rootView;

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
                if (mCallback != null) {
                    mCallback.onTemplateSelected(templates.get(position));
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
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                mRootView.getWindowVisibleDisplayFrame(visible);
                int screenHeight = mRootView.getRootView().getHeight();
                int keyboardHeight = screenHeight - visible.bottom;
                // A covered strip of more than a quarter of the screen is the keyboard, not a
                // navigation bar.
                if (keyboardHeight > screenHeight / 4) {
                    setHeight(keyboardHeight);
                    if (!mKeyboardOpen) {
                        mKeyboardOpen = true;
                        if (mKeyboardListener != null) {
                            mKeyboardListener.onKeyboardOpen(keyboardHeight);
                        }
                    }
                    if (mShowPending) {
                        mShowPending = false;
                        showAtBottom();
                    }
                } else if (mKeyboardOpen) {
                    mKeyboardOpen = false;
                    if (mKeyboardListener != null) {
                        mKeyboardListener.onKeyboardClose();
                    }
                }
            }
        });
    }

    public void setOnKeyboardListener(Listener listener) {
        mKeyboardListener = listener;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public boolean isKeyboardOpen() {
        return mKeyboardOpen;
    }

    public void showAtBottom() {
        showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
    }

    /** Shows the popup as soon as the keyboard, which the caller is opening, is open. */
    public void showAtBottomPending() {
        if (mKeyboardOpen) {
            showAtBottom();
        } else {
            mShowPending = true;
        }
    }

    @Override
    public void dismiss() {
        mShowPending = false;
        super.dismiss();
    }
}
