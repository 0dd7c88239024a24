/*
 * One screen with two modes, chosen once in onCreate. In set mode it stores the trimmed question
 * and answer and enables the safety question. In reset mode it only checks the typed answer and
 * then hands over to AppLockPasswordActivity. Both modes read and write the question through
 * PrefUtils.
 */
package com.talvalia.appclonemultiaccount.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talvalia.appclonemultiaccount.R;
import com.talvalia.appclonemultiaccount.utils.PrefUtils;

/**
 * Sets the safety question and its answer and returns RESULT_OK. With "password_reset" and a
 * question set, it asks that question instead; the right answer opens AppLockPasswordActivity to
 * set a new app-lock password.
 */
public class AppLockSafeQuestionActivity extends BasicActivity implements View.OnClickListener {
    private boolean passwordReset;
    private EditText questionEdit;
    private EditText answerEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_applock_safe_question;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.titleBackView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.titleTextView)).setText(
                TextUtils.isEmpty(title) ? getString(R.string.al_set_security_question) : title);
        // Reset mode needs both the extra and a stored question; without a stored question the
        // screen falls back to setting one.
        passwordReset = getIntent().getBooleanExtra("password_reset", false) && PrefUtils.hasSafeQuestion();
        questionEdit = (EditText) findViewById(R.id.safe_question_edit);
        answerEdit = (EditText) findViewById(R.id.safe_answer_edit);
        // The stored question is shown in both modes; in reset mode the field is disabled, so only
        // the answer can be typed.
        questionEdit.setText(PrefUtils.getSafeQuestion());
        questionEdit.setEnabled(!passwordReset);
        findViewById(R.id.safe_question_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String question = questionEdit.getText().toString().trim();
        String answer = answerEdit.getText().toString().trim();
        if (passwordReset) {
            // The answer is trimmed and compared ignoring case, so " Paris" matches a stored
            // "paris"; this branch makes no empty check.
            if (answer.equalsIgnoreCase(PrefUtils.getSafeQuestionAnswer())) {
                Intent intent = new Intent(this, AppLockPasswordActivity.class);
                intent.putExtra("launch_mode", true);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, R.string.al_wrong_answer, Toast.LENGTH_SHORT).show();
            }
        } else if (question.length() == 0 || answer.length() == 0) {
            // Reached when either field is empty after trimming, so a question made only of spaces
            // is refused.
            Toast.makeText(this, R.string.al_question_empty, Toast.LENGTH_SHORT).show();
        } else {
            PrefUtils.setSafeQuestion(question);
            PrefUtils.setSafeQuestionAnswer(answer);
            PrefUtils.setSafeQuestionEnabled(true);
            // RESULT_OK tells the caller the question was saved; leaving by the back arrow sets no
            // result.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
