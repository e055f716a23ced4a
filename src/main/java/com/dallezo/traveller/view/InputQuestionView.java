/*
 * Card that shows a question's title and HTML description as a hint, and writes whatever is typed
 * back into that Question object's value field. setQuestion fills the views, and the text watcher
 * then keeps question.value in step with the input.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.slider.Question;

/**
 * View for a question answered with text input
 */
public class InputQuestionView extends CardView implements TextWatcher {
  public InputQuestionView(Context context) {
    this(context, null);
  }

  public InputQuestionView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public InputQuestionView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews();
  }

  private void initViews() {
    // Inflated without a parent and then added as the card's content; the watcher is attached once
    // here for the view's lifetime.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.view_input_question, null, false);
    answerInput = (EditText)view.findViewById(R.id.et_answer_input);
    answerInput.addTextChangedListener(this);
    addView(view);
  }

  public void setQuestion(Question question) {
    // question is assigned before setText so the change callback that setText fires writes the
    // value back to this same object.
    this.question = question;
    TextView titleTextView = (TextView)findViewById(R.id.tv_question_title);
    titleTextView.setText(question.title);
    answerInput.setHint(Html.fromHtml(question.description));
    if (!TextUtils.isEmpty(question.value)) {
      answerInput.setText(question.value);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {}

  @Override
  public void afterTextChanged(Editable s) {
    if (question != null) {
      // Cleared input is stored as null rather than an empty string.
      question.value = TextUtils.isEmpty(s) ? null : s.toString();
    }
  }

  private Question question;
  private EditText answerInput;
}
