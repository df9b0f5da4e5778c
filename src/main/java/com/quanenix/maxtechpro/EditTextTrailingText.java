/*
 * Provides a text field with a trailing label on the same row and a 1 dp silver line beneath it.
 * It is built in code as a vertical layout holding a horizontal row and the border view. XML
 * attributes given to this view go to the inner EditText, which also receives the click listener.
 * The field's text is saved and restored by this container rather than by the child itself.
 */
package com.quanenix.maxtechpro;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class EditTextTrailingText extends LinearLayout {
  private EditText editText;
  private TextView trailingTextView;


  public EditTextTrailingText(Context context) {
    this(context, null);
  }

  public EditTextTrailingText(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);

    LinearLayout subLinearLayout = new LinearLayout(context);
    subLinearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    subLinearLayout.setOrientation(HORIZONTAL);
    float paddingLeftAndRight = getResources().getDimension(R.dimen.edit_text_trailing_text_padding_left_right);
    float paddingTopAndBottom = getResources().getDimension(R.dimen.edit_text_trailing_text_padding_top_bottom);

    // Passing attrs means attributes given to this view in XML also configure the inner field.
    editText = new EditText(context, attrs);
    // Width 0 with weight 1 makes the field take whatever width the trailing text leaves in the
    // row. TableRow.LayoutParams subclasses LinearLayout.LayoutParams, so the horizontal row
    // accepts it.
    TableRow.LayoutParams editTextLayoutParams =
      new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
    editText.setLayoutParams(editTextLayoutParams);
    editText.setPadding((int) paddingLeftAndRight, (int) paddingTopAndBottom,
      (int) paddingLeftAndRight, (int) paddingTopAndBottom);
    // The default field background is removed, and the border view added below draws the line
    // instead.
    editText.setBackgroundDrawable(null);
    editText.setSingleLine();
    subLinearLayout.addView(editText);

    trailingTextView = new TextView(context, null);
    LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
      LayoutParams.WRAP_CONTENT);
    trailingTextView.setLayoutParams(textLayoutParams);
    trailingTextView.setTextColor(getResources().getColor(R.color.primary_silver));
    trailingTextView.setSingleLine();
    subLinearLayout.addView(trailingTextView);

    View botomBorder = new View(context);
    // In the layout editor preview a fixed 1 pixel is used in place of the dp conversion.
    int height = (isInEditMode()) ? 1 : Util.dpToPx(context, 1);
    botomBorder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    botomBorder.setBackgroundResource(R.color.primary_silver);

    addView(subLinearLayout);
    addView(botomBorder);
  }

  /**
   * Carries the field's text across state save and restore. The string is written after the parent
   * state, and the Parcel constructor must read it back in that same order.
   */
  public static class SavedState extends BaseSavedState {
    private String text;

    public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
      @Override
      public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      @Override
      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };

    private SavedState(Parcel in) {
      super(in);
      text = in.readString();
    }

    SavedState(Parcelable superState, String text) {
      super(superState);

      this.text = text;
    }

    private String getText() {
      return this.text;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      out.writeString(this.text);
    }
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // The state is the SavedState built by onSaveInstanceState. Text is restored only when it is
    // non-empty, and the cursor is then moved to its end.
    SavedState savedState = (SavedState) state;
    super.onRestoreInstanceState(savedState.getSuperState());

    // Set the text manually, so that it will be persisted
    String text = savedState.getText();
    if (text != null && text.length() > 0) {
      editText.setText(text);
      editText.setSelection(text.length());
    }
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();

    // Save the state so that it can be persisted
    SavedState savedState = new SavedState(superState, editText.getText().toString());

    return savedState;
  }

  @Override
  protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
    super.dispatchFreezeSelfOnly(container);
  }

  @Override
  protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
    super.dispatchThawSelfOnly(container);
  }

  public EditText getEditText() {
    return editText;
  }

  public TextView getTrailingTextView() {
    return trailingTextView;
  }

  /**
   * The listener goes to the field, so clicks on the field rather than on the container reach it.
   */
  @Override
  public void setOnClickListener(OnClickListener onClickListener) {
    editText.setOnClickListener(onClickListener);
  }

  public void setTrailingOnClickListener(OnClickListener onClickListener) {
    trailingTextView.setOnClickListener(onClickListener);
  }

  /**
   * INVISIBLE keeps the label's space, so the field's width does not change when the label is
   * hidden. The visibility checks skip calls that would change nothing.
   */
  public void setTrailingTextVisible(boolean visible) {
    if (visible) {
      if (trailingTextView.getVisibility() != VISIBLE) {
        trailingTextView.setVisibility(View.VISIBLE);
      }
    } else {
      if (trailingTextView.getVisibility() != INVISIBLE) {
        trailingTextView.setVisibility(INVISIBLE);
      }
    }
  }
}
