package unnamed;

import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * The terms-and-conditions checkbox of a payment screen. It shows the server's terms text (HTML,
 * with links to the full terms) and a payment may go on only once the box is checked.
 */
public class TncValidator {

    private final CheckBox checkBox;

    public TncValidator(CheckBox checkBox, String tncText, CompoundButton.OnCheckedChangeListener listener) {
        this.checkBox = checkBox;
        if (!TextUtils.isEmpty(tncText)) {
            checkBox.setText(Html.fromHtml(tncText));
            // lets the links in the text open while a tap elsewhere still toggles the box
            checkBox.setMovementMethod(LinkMovementMethod.getInstance());
        }
        checkBox.setOnCheckedChangeListener(listener);
    }

    public boolean isAccepted() {
        return checkBox.isChecked();
    }

    public boolean isValid() {
        return isAccepted();
    }
}
