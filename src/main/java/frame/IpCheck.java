package frame;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.bodygen.bodygen.R;

final class IpCheck {

    /**
     * Called when an address field loses focus: an empty field gets the ip_null toast, an address
     * that is not four numbers 0..255 is shown in red.
     */
    static void check(EditText field) {
        if (field == null) {
            return;
        }
        String address = field.getText().toString().trim();
        if (address.isEmpty()) {
            Toast toast = Toast.makeText(field.getContext(),
                    field.getContext().getResources().getString(R.string.ip_null), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        // The field's own colours are kept in its tag, to be put back once the address is valid.
        if (!(field.getTag() instanceof ColorStateList)) {
            field.setTag(field.getTextColors());
        }
        if (isValid(address)) {
            field.setTextColor((ColorStateList) field.getTag());
        } else {
            field.setTextColor(Color.RED);
        }
    }

    static boolean isValid(String address) {
        String[] parts = address.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                if (!Character.isDigit(part.charAt(i))) {
                    return false;
                }
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
