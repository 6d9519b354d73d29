/*
 * Edits the citizen's contact details. onCreate fills six fields from PreferencesStore. The next
 * button validates the input, saves all six fields back under the same keys and opens
 * MainActivity. Name and first name are required after trimming, and the email is checked only
 * when its field is non-empty. Back also leads to MainActivity and finishes this screen.
 */
package ixvelor.algeriepolice.dz;

import app.main.PreferencesStore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import base.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InfoCitoyenActivity extends BaseActivity {
    public EditText nameInput, firstNameInput, phone1Input, phone2Input, emailInput, addressInput;
    public PreferencesStore storage;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_citoyen);
        getSupportActionBar().setTitle(R.string.citizen_information_activity_button);

        nameInput = findViewById(R.id.nom);
        firstNameInput = findViewById(R.id.prenom);
        phone1Input = findViewById(R.id.telephone1);
        phone2Input = findViewById(R.id.telephone2);
        // Both phone fields get the numeric keyboard.
        phone1Input.setInputType(InputType.TYPE_CLASS_NUMBER);
        phone2Input.setInputType(InputType.TYPE_CLASS_NUMBER);
        emailInput = findViewById(R.id.email);
        addressInput = findViewById(R.id.adresse_postale);

        getSharedPreferences("ALLO_P", Context.MODE_PRIVATE);
        storage = new PreferencesStore(this);

        // These six keys are the same ones written on save, so a saved form reappears when the
        // screen reopens.
        nameInput.setText(storage.getString("nom"));
        firstNameInput.setText(storage.getString("prenom"));
        phone1Input.setText(storage.getString("telephone1"));
        phone2Input.setText(storage.getString("telephone2"));
        emailInput.setText(storage.getString("email"));
        addressInput.setText(storage.getString("adressePostale"));

        final Button next_btn = findViewById(R.id.citizen_info_next_btn);

        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                String firstName = firstNameInput.getText().toString().trim();

                // The checks use trimmed text, so a name made only of spaces counts as empty.
                if (name.length() == 0 || firstName.length() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.name_required_field, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The emptiness test uses the raw text, so an email made only of spaces reaches
                // the pattern as "" and is rejected.
                if (!emailInput.getText().toString().isEmpty()) {
                    String email = emailInput.getText().toString().trim();

                    Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
                    Matcher m = pattern.matcher(email);
                    if (!m.matches()) {
                        Toast.makeText(getApplicationContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Saves the text as typed, not the trimmed copies used for the checks.
                storage.putString("nom", nameInput.getText().toString());
                storage.putString("prenom", firstNameInput.getText().toString());
                storage.putString("telephone1", phone1Input.getText().toString());
                storage.putString("telephone2", phone2Input.getText().toString());
                storage.putString("email", emailInput.getText().toString());
                storage.putString("adressePostale", addressInput.getText().toString());

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public final void onBackPressed() {
        // Besides the default back handling, this starts MainActivity and then finishes this
        // screen.
        super.onBackPressed();

        Intent mainActivity = new Intent(this, MainActivity.class);
        startActivity(mainActivity);
        finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
