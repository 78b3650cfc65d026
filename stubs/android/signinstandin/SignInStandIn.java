package signinstandin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for a social sign-in provider, which is not rebuilt here: a plain dialog asks for the
 * account's email and name and hands the caller an account, with the provider type, an id that
 * stays the same for the email, a new token at each sign-in, the email and the name.
 */
public class SignInStandIn {

    public static final String TYPE = "stand-in";

    public interface Callback {
        void onSignedIn(Account account);
    }

    public static class Account {
        public final String type = TYPE;
        public final String id, token, email, name;

        Account(String email, String name) {
            this.id = UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString();
            this.token = UUID.randomUUID().toString();
            this.email = email;
            this.name = name;
        }
    }

    public static AlertDialog signIn(Context context, final Callback callback) {
        final EditText email = new EditText(context);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText name = new EditText(context);
        name.setHint("Name");
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(email);
        form.addView(name);
        return new AlertDialog.Builder(context)
                .setTitle("Sign in with your account")
                .setView(form)
                .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSignedIn(new Account(email.getText().toString().trim(), name.getText().toString().trim()));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
