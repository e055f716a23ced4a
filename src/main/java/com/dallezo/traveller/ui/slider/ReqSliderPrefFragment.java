/*
 * Builds and checks one card of a slider-style trip request form, chosen by a zero-based card
 * index, from the question list that the hosting SliderReqCreationActivity keeps in its
 * RequestedTripPrefs. onCreateView turns each question into a view by its template type, but
 * collects a few fixed customization ids and groups them into combined travellers,
 * hotel/flight/budget and cab views. validateData later walks the same Question objects, which
 * those views are expected to have updated, and copies each answer into the activity's
 * RequestedTripOptions. It stops at the first required answer that is missing and shows a toast.
 * The activity, its prefs and the question objects are shared state, so build and validate see the
 * same data.
 */
package com.dallezo.traveller.ui.slider;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallezo.traveller.R;
import com.dallezo.traveller.SliderReqCreationActivity;
import com.dallezo.traveller.model.CustomizeTripOptions;
import com.dallezo.traveller.model.NewTripCreated;
import com.dallezo.traveller.model.RequestedTripOptions;
import com.dallezo.traveller.model.slider.Option;
import com.dallezo.traveller.model.slider.Question;
import com.dallezo.traveller.model.slider.ReqTripUserPref;
import com.dallezo.traveller.model.slider.RequestedTripPrefs;
import com.dallezo.traveller.model.slider.RequestedUserData;
import com.dallezo.traveller.model.slider.SliderQuestion;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.CabQuestionView;
import com.dallezo.traveller.view.HotelFlightBudgetQuestionView;
import com.dallezo.traveller.view.InputQuestionView;
import com.dallezo.traveller.view.QuestionView;
import com.dallezo.traveller.view.SpinnerQuestionView;
import com.dallezo.traveller.view.TravelersQuestionView;

import java.util.ArrayList;

public class ReqSliderPrefFragment extends BaseReqSliderFragment {

	/**
	 * Factory that stores the card position in the arguments under "ARG_INDEX"; onCreate reads it
	 * back, so the fragment must be made this way or getArguments() is null there.
	 */
	public static ReqSliderPrefFragment trackFormViewed(int pos) {
		ReqSliderPrefFragment f = new ReqSliderPrefFragment();
		Bundle args = new Bundle();
		args.putInt("ARG_INDEX", pos);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cardIndex = getArguments().getInt("ARG_INDEX");
		// The page name is one-based, so card index 0 becomes "F1 Page".
		setPageName(Autils.pageFullName(String.format("F%d Page", cardIndex + 1)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_slider_card_pref, container, false);
		LinearLayout llQuestions = (LinearLayout) view.findViewById(R.id.ll_questions);

		// The cast throws unless the host activity is a SliderReqCreationActivity, which owns the
		// prefs and user data read below.
		SliderReqCreationActivity act = (SliderReqCreationActivity)getActivity();    
		RequestedTripPrefs reqTripPrefs = act.getRequestedTripPrefs();
		RequestedTripOptions options = act.getUserData().cardData.reqTripOptions;
		SliderQuestion sliderQuestion = reqTripPrefs.sliderQues.get(cardIndex);

		Button btnNext = (Button) view.findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		// Only the last card gets the submit label; with 3 cards, index 2 matches size() - 1 and
		// shows submit, while 0 and 1 show next.
		btnNext.setText(cardIndex == reqTripPrefs.sliderQues.size() - 1 ? getString(R.string.submit) : getString(R.string.next));

		TextView title = (TextView) view.findViewById(R.id.tv_title);
		title.setText(sliderQuestion.title);

		Question adultsQues = null;
		Question infantsQues = null;
		Question childsQues = null;
		Question hotelQues = null;
		Question flightQues = null;
		Question budgetQues = null;
		Question cabQues = null;
		Question cabChoiceQues = null;

		// One LayoutParams instance is reused for several child views, so every view given it
		// shares the same 12dp side, 8dp top and 2dp bottom margins.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = UtilFunctions.dpToPx(getContext(), 12);
		lp.leftMargin = lp.rightMargin;
		lp.topMargin = UtilFunctions.dpToPx(getContext(), 8);
		lp.bottomMargin = UtilFunctions.dpToPx(getContext(), 2);

		// Known customization ids are tested before any template type, so those questions never
		// get a generic view here and are only shown if their whole group is found below. A
		// question whose template type matches no branch gets no view. Both fields must be
		// non-null, or equals throws.
		for (Question question : sliderQuestion.questions) {

			if (question.customizationId.equals("23")) {
				flightQues = question;
			} else if (question.customizationId.equals("146")) {
				budgetQues = question;
			} else if (question.customizationId.equals("24")) {
				cabQues = question;
			} else if (question.customizationId.equals("3")) {
				cabChoiceQues = question;
			} else if (question.customizationId.equals("144")) {
				adultsQues = question;
			} else if (question.customizationId.equals("145")) {
				infantsQues = question;
			} else if (question.customizationId.equals("7")) {
				childsQues = question;
			} else if (question.customizationId.equals("2")) {
				hotelQues = question;
			} else if (question.templateType.equals("checkbox") || question.templateType.equals("radio_button") || question.templateType.equals("radio")) {
				QuestionView view1 = new QuestionView(getContext());
				view1.setQuestion(question);
				llQuestions.addView(view1, lp);
			} else if (question.templateType.equals("input") || question.templateType.equals("text_area")) {
				InputQuestionView view2 = new InputQuestionView(getContext());
				view2.setQuestion(question);
				llQuestions.addView(view2, lp);                
			} else if (question.templateType.equals("drop_down")) {
				SpinnerQuestionView view2 = new SpinnerQuestionView(getContext());
				view2.setQuestion(question);
				// The spinner view is added without the shared margins.
				llQuestions.addView(view2);
			}

		}

		// The travellers view needs all three questions; if any one is absent, none of them is
		// shown. It is inserted at position 1, not appended.
		if (adultsQues != null && infantsQues != null && childsQues != null) {
			TravelersQuestionView tqView = new TravelersQuestionView(getContext());
			tqView.setQuestions(adultsQues, infantsQues, childsQues);
			llQuestions.addView(tqView, 1, lp);
		}

		if (hotelQues != null && flightQues != null && budgetQues != null) {

			// The default currency is written into the shared question object, so validateData
			// later copies it into the trip currency for a non-range budget.
			if (TextUtils.isEmpty(budgetQues.currency)) {
				budgetQues.currency = "Rupee";
			}
			HotelFlightBudgetQuestionView tqView2 = new HotelFlightBudgetQuestionView(getContext());

			String additionalPrefCategoryId = "Default";

			if (!TextUtils.isEmpty(options.fromLoc)) {
				// Derives the lookup key from the origin; for "New Delhi, India" the spaces are
				// removed to give "NewDelhi,India", the part before the first comma is "NewDelhi",
				// and lowercasing gives "newdelhi". If the map has no non-empty entry for it,
				// "Default" is kept.
				String cityLower = options.fromLoc.replace(" ", "").split(",")[0];
				cityLower = cityLower.toLowerCase();
				String categoryIdForCity = reqTripPrefs.cityCanonicalNames.get(cityLower);
				if (!TextUtils.isEmpty(categoryIdForCity)) {					
					additionalPrefCategoryId = (categoryIdForCity);
				}
			}

			// An unparsable or empty trip-day count is passed as 0.
			tqView2.setQuestions(hotelQues, flightQues, budgetQues,
					Convert.parseIntOr(options.tripDays, 0), additionalPrefCategoryId);
			// Each group view is also inserted at position 1, so later inserts push earlier ones
			// down; with all three groups present the order from position 1 is cab,
			// hotel/flight/budget, then travellers.
			llQuestions.addView(tqView2, 1);
		}

		if (cabQues != null && cabChoiceQues != null) {
			CabQuestionView view3 = new CabQuestionView(getContext());
			// The literal is the receiver, so a null destination type just counts as not domestic.
			view3.setQuestions(cabQues, cabChoiceQues, "domestic".equalsIgnoreCase(reqTripPrefs.destinationType));
			llQuestions.addView(view3, 1);
		}

		return view;
	}

	/**
	 * Does nothing for this card; answers are copied into the trip options by validateData.
	 */
	@Override
	protected void prepareCustomizeRequest() {

	}

	@Override
	protected boolean validateData(RequestedUserData userData) {
		SliderReqCreationActivity act = (SliderReqCreationActivity) getActivity();
		RequestedTripPrefs reqTripPrefs = act.getRequestedTripPrefs();
		SliderQuestion question = reqTripPrefs.sliderQues.get(cardIndex);
		for (Question question2 : question.questions) {
            RequestedTripOptions options = userData.cardData.reqTripOptions;
            if (question2.customizationId.equals("132")) {
                ReqTripUserPref additionalPref = new ReqTripUserPref();
                // This pref is only built for the emptiness check; the value itself goes to
                // options.info.
                additionalPref.userInput = question2.value;
                additionalPref.customizationId = question2.customizationId;
                // A null or empty value counts as missing here, so an empty string fails the required
                // check.
                if (Question.isDesktopOrAll(question2.required) && TextUtils.isEmpty(additionalPref.userInput)) {
                    showRequiredError(question2.title);
                    return false;
                }
                options.info = question2.value;
            } else if (question2.customizationId.equals("146")) {                
                // In range mode the first selected option supplies the budget; if none is selected
                // and the question is optional, the budget is set to null.
                if (question2.isBudgetRange) {
                    ReqTripUserPref budgetStr = null;
                    for (Option option2 : question2.options) {
                        if (option2.selected) {
                            budgetStr = new ReqTripUserPref();
                            budgetStr.customizationId = question2.customizationId;
                            budgetStr.optionId = option2.id;
                            budgetStr.userInput = option2.value;
                            break;
                        }
                    }
                    if(Question.isDesktopOrAll(question2.required) && budgetStr == null) {
                        showRequiredError(question2.title);
                        return false;
                    } else {
                        options.budget = (budgetStr == null) ? null : budgetStr.userInput;
                    }
                } else {
                    // In free-value mode an optional empty value is still copied, so the budget
                    // becomes that empty or null value.
                    if (Question.isDesktopOrAll(question2.required) && TextUtils.isEmpty(question2.value)) {
                        showRequiredError(question2.title);
                        return false;
                    } else {
                        options.currency = question2.currency;
                        options.budget = question2.value;
                    }
                }
            } else if (question2.customizationId.equals("144")) {
                // The adult count is copied without a required check.
                options.adult = question2.value;
            } else if (question2.customizationId.equals("145")) {
                // Infant answers are not stored in the trip options.
            } else if (question2.customizationId.equals("7")) {
                ArrayList<ReqTripUserPref> childPrefList = new ArrayList<>();
                int total = 0;
                for (Option option2 : question2.options) {
                    ReqTripUserPref childPref = new ReqTripUserPref();
                    childPref.customizationId = question2.customizationId;
                    childPref.optionId = option2.id;
                    // Every option becomes an entry, with an empty value sent as "0", while the
                    // total counts only values that parse; for values "2", "" and "x" the inputs
                    // are "2", "0", "x" and the child total is 2.
                    childPref.userInput = TextUtils.isEmpty(option2.value) ? "0" : option2.value;
                    childPrefList.add(childPref);
                    total += Convert.parseIntOr(option2.value, 0);
                }

                // Since each option adds an entry, this only fails when the question has no
                // options at all.
                if (Question.isDesktopOrAll(question2.required) && childPrefList.size() == 0) {
                    showRequiredError(question2.title);
                    return false;
                }

                options.child = String.valueOf(total);
                options.childAgeAnswersAttributes = childPrefList;
            } else if (question2.customizationId.equals("2")) {

                boolean hotelPrefsEmpty = false;
                CustomizeTripOptions.PrefList hotelQuesPrefList = buildPrefList(question2);
                // Cleared first so an answer stored by an earlier validation does not survive once
                // the selection is empty.
                options.hotelCategoryAnswersAttributes = null;
                if(isEmptyPrefList(hotelQuesPrefList)) {
                    hotelPrefsEmpty = true;
                }

                if (Question.isDesktopOrAll(question2.required) && hotelPrefsEmpty) {
                    showRequiredError(question2.title);
                    return false;
                } else {
                    if (!hotelPrefsEmpty) {
                        options.hotelCategoryAnswersAttributes = hotelQuesPrefList;
                    }
                }
            } else if (question2.customizationId.equals("23")) {

                boolean flightPrefEmpty = false;

                ReqTripUserPref flightPref = buildSinglePref(question2);
                // Cleared first for the same reason as the hotel answer.
                options.flightAnswerAttributes = null;
                if(isEmptyPref(flightPref)) {
                    flightPrefEmpty = true;
                }

                if (Question.isDesktopOrAll(question2.required) && flightPrefEmpty) {
                    showRequiredError(question2.title);
                    return false;
                } else {
                    if (!flightPrefEmpty) {
                        options.flightAnswerAttributes = flightPref;
                    }
                }

            } else if (question2.customizationId.equals("3")) {
                boolean hasEmptyCabPrefs = false;

                ReqTripUserPref restCabPrefs = buildSinglePref(question2);
                // The list's equals-based remove is used, so whether an earlier answer is replaced
                // depends on how ReqTripUserPref defines equality.
                options.otherAnswersAttrsForLocal.remove(restCabPrefs);
                if(isEmptyPref(restCabPrefs)) {
                    hasEmptyCabPrefs = true;
                }

                if (Question.isDesktopOrAll(question2.required) && hasEmptyCabPrefs) {
                    showRequiredError(question2.title);
                    return false;
                } else {
                    if(!hasEmptyCabPrefs) {
                        options.otherAnswersAttrsForLocal.add(restCabPrefs);
                    }
                }
            }
            else if (question2.templateType.equals("checkbox")) {
                boolean hasEmptyCabPrefs = false;

                CustomizeTripOptions.PrefList preflist = buildPrefList(question2);
                options.otherAnswersAttrsForLocal.remove(preflist);
                if(isEmptyPrefList(preflist)) {
                    hasEmptyCabPrefs = true;
                }

                if (Question.isDesktopOrAll(question2.required) && hasEmptyCabPrefs) {
                    showRequiredError(question2.title);
                    return false;
                } else {
                    if(!hasEmptyCabPrefs) {
                        options.otherAnswersAttrsForLocal.add(preflist);
                    }
                }
            }
            else if (question2.templateType.equals("radio_button")
                    || question2.templateType.equals("radio")
                    || question2.templateType.equals("drop_down")) {

                boolean hasEmptyPrefs = false;

                ReqTripUserPref pref = buildSinglePref(question2);
                options.otherAnswersAttrsForLocal.remove(pref);
                if(isEmptyPref(pref)) {
                    hasEmptyPrefs = true;
                }

                if (Question.isDesktopOrAll(question2.required) && hasEmptyPrefs) {
                    showRequiredError(question2.title);
                    return false;
                } else {
                    if(!hasEmptyPrefs) {
                        options.otherAnswersAttrsForLocal.add(pref);
                    }
                }

            }
            else if (question2.templateType.equals("input") || question2.templateType.equals("text_area")) {
                boolean hasEmptyPrefs = false;

                // Free-text answers carry only the typed value and no option id, so they count as
                // empty exactly when the value is empty.
                ReqTripUserPref pref = new ReqTripUserPref();
                pref.userInput = question2.value;
                pref.customizationId = question2.customizationId;

                options.otherAnswersAttrsForLocal.remove(pref);
                if(isEmptyPref(pref)) {
                    hasEmptyPrefs = true;
                }

                if (Question.isDesktopOrAll(question2.required) && hasEmptyPrefs) {
                    showRequiredError(question2.title);
                    return false;
                } else {
                    if(!hasEmptyPrefs) {
                        options.otherAnswersAttrsForLocal.add(pref);
                    }
                }
            }

        }
		return true;
	}

    /**
     * Builds a preference list holding every selected option of the question (checkbox based questions).
     */
    private CustomizeTripOptions.PrefList buildPrefList(Question question) {
        // Entries carry only the option id, no user input; with no option selected the list is
        // empty and counts as unanswered.
        CustomizeTripOptions.PrefList preflist = new CustomizeTripOptions.PrefList();
        preflist.customizationId = question.customizationId;
        for (Option option : question.options) {
            if (option.selected) {
                ReqTripUserPref pref = new ReqTripUserPref();
                pref.customizationId = question.customizationId;
                pref.optionId = option.id;

                preflist.add(pref);
            }
        }
        return preflist;
    }

    /**
     * Builds a preference from the first selected option of the question (radio based questions).
     */
    private ReqTripUserPref buildSinglePref(Question question) {
        // Never returns null; with nothing selected only the customization id is set, which
        // isEmptyPref treats as empty.
        ReqTripUserPref pref = new ReqTripUserPref();
        pref.customizationId = question.customizationId;
        for (Option option : question.options) {
            if (option.selected) {
                pref.optionId = option.id;
                pref.userInput = option.value;
                break;
            }
        }
        return pref;
    }

    private boolean isEmptyPref(ReqTripUserPref pref) {
        // Either a non-empty option id or a non-empty input is enough for the pref to count as
        // answered.
        if(pref == null || (TextUtils.isEmpty(pref.optionId) && TextUtils.isEmpty(pref.userInput))) {
            return true;
        }
        return false;
    }

    private boolean isEmptyPrefList(CustomizeTripOptions.PrefList prefList) {
        return prefList == null || prefList.size() == 0;
    }

	@Override
	protected void showProgress() {            
	}

	@Override
	protected void onTripCreateResult(boolean success, NewTripCreated tripCreatedResp) {
	}

    private void showRequiredError(String prefTitle) {
        // Short toast whose text is the question title followed by " is required field!".
        Toast.makeText(getContext(), prefTitle + " is required field!", Toast.LENGTH_SHORT).show();
    }
}
