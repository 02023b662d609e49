package com.mimero.pvus_android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bodygen.bodygen.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.frame.PatientInfo;

/**
 * Edits the patient of the exam: the "Patient" extra (PatientInfo) comes in and, on save, goes back
 * with RESULT_OK. Dates are typed as yyyy-MM-dd.
 */
public class PatientActivity extends Activity implements View.OnClickListener {

    public PatientInfo patient;
    public EditText idInput, nameInput, birthInput, lmpInput, physicianInput, accessionInput, modalityInput, bodyInput;
    public RadioButton maleButton, femaleButton;
    public Button saveButton, backButton;
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public final EditText field(LinearLayout parent, String label, String value) {
        TextView title = new TextView(this);
        title.setText(label);
        parent.addView(title);
        EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setText(value);
        parent.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return input;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        patient = (PatientInfo) getIntent().getSerializableExtra("Patient");
        if (patient == null) {
            patient = new PatientInfo();
        }
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(Color.WHITE);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(pad, pad, pad, pad);
        scroll.addView(form);

        idInput = field(form, getString(R.string.id), patient.id);
        nameInput = field(form, getString(R.string.name), patient.name);
        TextView sexTitle = new TextView(this);
        sexTitle.setText(getString(R.string.sex));
        form.addView(sexTitle);
        RadioGroup sexGroup = new RadioGroup(this);
        sexGroup.setOrientation(RadioGroup.HORIZONTAL);
        maleButton = new RadioButton(this);
        maleButton.setText(getString(R.string.Male));
        maleButton.setId(View.generateViewId());
        femaleButton = new RadioButton(this);
        femaleButton.setText(getString(R.string.Female));
        femaleButton.setId(View.generateViewId());
        sexGroup.addView(maleButton);
        sexGroup.addView(femaleButton);
        sexGroup.check(patient.sex == 1 ? maleButton.getId() : femaleButton.getId());
        form.addView(sexGroup);
        birthInput = field(form, "Birth (yyyy-MM-dd)", patient.birthDate == null ? "" : dateFormat.format(patient.birthDate));
        birthInput.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        lmpInput = field(form, getString(R.string.lmp), patient.lmpDate == null ? "" : dateFormat.format(patient.lmpDate));
        lmpInput.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        physicianInput = field(form, getString(R.string.physician), patient.physicianName);
        accessionInput = field(form, "Accession", patient.accession);
        modalityInput = field(form, "Modality", patient.modality);
        bodyInput = field(form, "Body part", patient.bodyPart);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.END);
        backButton = new Button(this);
        backButton.setText(getString(R.string.back));
        backButton.setOnClickListener(this);
        saveButton = new Button(this);
        saveButton.setText(getString(R.string.save));
        saveButton.setOnClickListener(this);
        buttons.addView(backButton);
        buttons.addView(saveButton);
        form.addView(buttons);
        setContentView(scroll);
    }

    public final Date parseDate(EditText input, Date fallback) {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return fallback;
        }
        try {
            return dateFormat.parse(text);
        } catch (ParseException e) {
            return fallback;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            PatientInfo info = new PatientInfo();
            info.id = idInput.getText().toString().trim();
            info.name = nameInput.getText().toString().trim();
            info.sex = maleButton.isChecked() ? 1 : 0;
            info.birthDate = parseDate(birthInput, patient.birthDate != null ? patient.birthDate : new Date());
            info.lmpDate = parseDate(lmpInput, patient.lmpDate != null ? patient.lmpDate : new Date());
            info.physicianName = physicianInput.getText().toString().trim();
            info.accession = accessionInput.getText().toString().trim();
            info.modality = modalityInput.getText().toString().trim();
            info.bodyPart = bodyInput.getText().toString().trim();
            Intent result = new Intent();
            result.putExtra("Patient", info);
            setResult(RESULT_OK, result);
            finish();
        } else if (v == backButton) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
