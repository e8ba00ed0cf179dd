package pro.pritevio.lairent.com.metronomoflamenco.login;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import pro.pritevio.lairent.com.metronomoflamenco.R;

/**
 * Log-in screen: the providers (FragmentUserLogin), then the e-mail form for the chosen account.
 * It finishes with RESULT_OK and "selectAficion" true for a new account.
 */
public class LoginActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // Only on first creation: after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, FragmentUserLogin.newInstance()).commit();
        }
    }

    /**
     * Put on the back stack, so Back returns to the provider list.
     */
    public void openEmailLogin(String account) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, FragmentEmailLogin.newInstance(account))
                .addToBackStack(null).commit();
    }
}
