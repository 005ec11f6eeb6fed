/*
 * Runs one game of a fifteen-question quiz with a prize ladder, a countdown for each question,
 * sound effects, lifelines, and an interstitial ad before the result. onCreate sets up the ad
 * network, loads the questions and builds the views. After that, showQuestion, onClick and the
 * countdown drive play: a right answer goes through playApplauseAndAdvance to the next question,
 * and a wrong answer or a timeout goes through showWrongAnswer. The shared currentQuestionIndex
 * picks the question, the ladder rung and the prize, while doubleDipActive and selectedOption
 * carry a lifeline and the picked option into showWrongAnswer. Every end of a game calls
 * showResult, which stores the texts, shows a ready interstitial of the configured network, and
 * opens the result dialog from that ad's dismissal or at once when no ad is ready.
 */
package com.mileria.quiz.hindi2016;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.BaseActivity;
import unnamed.QuestionLoader;
import unnamed.Logger;
import unnamed.Question;
import unnamed.AdInstance;
import unnamed.AdManager;
import unnamed.AdBootstrap;
import unnamed.AdEventListener;
import unnamed.AdReceiveListener;
import unnamed.InterstitialManager;
import unnamed.InterstitialListener;
import unnamed.AdErrors;

/**
 * One onClick handles every option, lifeline, re-use and okay button, because initViews registers
 * this activity as the listener of each of them.
 */
public class MainActivity extends BaseActivity implements
		View.OnClickListener {
	QuestionLoader questionLoader;
	/**
	 * Set to this activity in onCreate; the slide animations are loaded through it.
	 */
	Context context;
	/**
	 * labelA to labelD are the letter labels, hidden and shown together with their options by
	 * useFiftyFifty and showQuestion.
	 */
	TextView questionText, questionNumberText, optionAText, optionBText,
			optionCText, optionDText, timerText, labelA, labelB, labelC, labelD;
	LinearLayout sideBarLayout, papluLayout;
	/**
	 * Built once in initViews and restarted for each question. It is null before initViews runs,
	 * which is why showQuestion and the lifecycle methods check it first.
	 */
	CountDownTimer countDownTimer;
	/**
	 * 1 to 4 stand for options A to D. It is set only on a wrong pick, and showWrongAnswer reads
	 * it to paint that option red; a timeout sets it to 0 so that no option is painted.
	 */
	int selectedOption;
	/**
	 * Number of questions answered correctly or skipped so far, which is also the index of the
	 * question on screen. It reaches 15 only after the last question is answered or skipped.
	 */
	int currentQuestionIndex = 0;

	/**
	 * Each lifeline has a button, a close image shown once the lifeline is spent, and a re-use
	 * image in the paplu panel; papluOkayImage closes that panel without spending anything.
	 */
	ImageView fiftyButton, skipButton, audienceHelpButton, doubleDipButton,
			papluButton, fiftyCloseImage, skipCloseImage,
			audienceHelpCloseImage, doubleDipCloseImage, papluCloseImage,
			fiftyReUseImage, skipReUseImage, audienceHelpReUseImage,
			doubleDipReUseImage, papluOkayImage;

	/**
	 * The single player for the tick, applause and buzzer sounds; every new sound releases the
	 * previous player before creating its own.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Parallel to prizeAmounts: entry i is the prize for clearing question i+1, so after n cleared
	 * questions the prize is entry n-1; for example, three cleared questions give "20,000".
	 */
	String[] prizeLabels = { "5,000", "10,000", "20,000", "40,000", "80,000",
			"1,60,000", "3,20,000", "6,40,000", "12,50,000", "25,00,000",
			"50,00,000", "1 CRORE", "3 CRORE", "5 CRORE", "7 CRORE" };
	/**
	 * Rupee amounts sent as the score in the achievement broadcast, in the same order as
	 * prizeLabels.
	 */
	int prizeAmounts[] = { 5000, 10000, 20000, 40000, 80000, 160000, 320000,
			640000, 1250000, 2500000, 5000000, 10000000, 30000000, 50000000,
			70000000 };
	/**
	 * Replaced by the loader's list in onCreate, and stays empty if loading throws.
	 */
	ArrayList<Question> questions = new ArrayList<Question>(); 

	/**
	 * priceImages[i] is the view whose id is named imageView(i+1), so there is one entry for each
	 * ladder rung.
	 */
	ImageView[] priceImages = new ImageView[15];
	/**
	 * Holds whichever dialog was opened last, audience poll or result; the buttons in both dialogs
	 * cancel through this field.
	 */
	Dialog dialog = null;
	/**
	 * Set by the Double Dip button and cleared when the next answer is judged: after the pause
	 * that follows a right answer, inside showWrongAnswer, or on timeout.
	 */
	boolean doubleDipActive = false;
	/**
	 * Kept by showResult so that the dialog can still show the headline and prize after an
	 * interstitial has been dismissed.
	 */
	private String dialogTitle;
	private String dialogMessage;

	/**
	 * Ads are set up before the questions load, so the first interstitial request is already under
	 * way while question one is on screen. A failed load is only printed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		setupAds();

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Keeps the screen on during play; the full-screen flag hides the status bar.
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(params);

		/*
		 * invoke questionLoader logic
		 */
		context = this;
		questionLoader = new QuestionLoader(context);
		try {
			questionLoader.load();
			questions = questionLoader.getQuestions();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// initViews ends by showing the first question, so the question list must already hold at
		// least one entry at this point.
		initViews();

		GKHindiApp.getInstance().sendScreenView("Main Screen");
	}

	/**
	 * Silences any sound while the activity is hidden; the countdown itself is cancelled only
	 * later, in onStop.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayer.reset();
		}
		InterstitialManager.onPause(this);
	}

	/**
	 * Looks up and wires every view, hides the spent markers and the paplu panel, builds the
	 * countdown, and then shows the first question. The countdown must exist before showQuestion
	 * runs, because showQuestion starts it only when it is non-null.
	 */
	void initViews() {
		for (int i = 0; i < 15; i++) {
			// Rung views are found by resource name, so the layout must define imageView1 to
			// imageView15.
			int imageId = getResources().getIdentifier("imageView" + (i + 1),
					"id", getPackageName());
			priceImages[i] = (ImageView) findViewById(imageId);
		}

		sideBarLayout = (LinearLayout) findViewById(R.id.layoutSideBar);
		timerText = (TextView) findViewById(R.id.textTimer);
		questionNumberText = (TextView) findViewById(R.id.textQuestionNumer);
		questionText = (TextView) findViewById(R.id.textQuestion);

		optionAText = (TextView) findViewById(R.id.textOptionA);
		optionBText = (TextView) findViewById(R.id.textOptionB);
		optionCText = (TextView) findViewById(R.id.textOptionC);
		optionDText = (TextView) findViewById(R.id.textOptionD);

		labelA = (TextView) findViewById(R.id.textA);
		labelB = (TextView) findViewById(R.id.textB);
		labelC = (TextView) findViewById(R.id.textC);
		labelD = (TextView) findViewById(R.id.textD);

		optionAText.setOnClickListener(this);
		optionBText.setOnClickListener(this);
		optionCText.setOnClickListener(this);
		optionDText.setOnClickListener(this);

		fiftyButton = (ImageView) findViewById(R.id.btnFifty);
		fiftyButton.setOnClickListener(this);

		skipButton = (ImageView) findViewById(R.id.btnSkip);
		skipButton.setOnClickListener(this);

		audienceHelpButton = (ImageView) findViewById(R.id.btnAudienceHelp);
		audienceHelpButton.setOnClickListener(this);

		doubleDipButton = (ImageView) findViewById(R.id.btnDoubleDip);
		doubleDipButton.setOnClickListener(this);

		papluButton = (ImageView) findViewById(R.id.btnPaplu);
		papluButton.setOnClickListener(this);

		// Every spent marker starts hidden; a lifeline click shows its marker, and a re-use hides
		// it again.
		fiftyCloseImage = (ImageView) findViewById(R.id.btnFiftyClose);
		fiftyCloseImage.setVisibility(View.GONE);

		skipCloseImage = (ImageView) findViewById(R.id.btnSkipClose);
		skipCloseImage.setVisibility(View.GONE);

		audienceHelpCloseImage = (ImageView) findViewById(R.id.btnAudienceHelpClose);
		audienceHelpCloseImage.setVisibility(View.GONE);

		doubleDipCloseImage = (ImageView) findViewById(R.id.btnDoubleDipClose);
		doubleDipCloseImage.setVisibility(View.GONE);

		papluCloseImage = (ImageView) findViewById(R.id.btnPapluClose);
		papluCloseImage.setVisibility(View.GONE);

		papluLayout = (LinearLayout) findViewById(R.id.layoutPaplu);
		papluLayout.setVisibility(View.GONE);

		fiftyReUseImage = (ImageView) findViewById(R.id.btnFiftyReUse);
		fiftyReUseImage.setOnClickListener(this);

		skipReUseImage = (ImageView) findViewById(R.id.btnSkipReUse);
		skipReUseImage.setOnClickListener(this);

		audienceHelpReUseImage = (ImageView) findViewById(R.id.btnAudienceHelpReUse);
		audienceHelpReUseImage.setOnClickListener(this);

		doubleDipReUseImage = (ImageView) findViewById(R.id.btnDoubleDipReUse);
		doubleDipReUseImage.setOnClickListener(this);

		papluOkayImage = (ImageView) findViewById(R.id.btnPapluOkay);
		papluOkayImage.setOnClickListener(this);

		// One countdown of 51 seconds that ticks every second. It is shared by all questions and
		// restarted through startTimerAndMusic.
		countDownTimer = new CountDownTimer(51000, 1000) {

			public void onTick(long millisUntilFinished) {
				// Whole seconds left, truncated by integer division; for example, 42700 ms shows
				// 42.
				timerText.setText("" + millisUntilFinished / 1000);
			}

			public void onFinish() {
				timerText.setText("0");
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					mediaPlayer.reset();
				}
				// Timing out is handled as a wrong answer with no option picked and its own
				// headline. Double Dip forgives a wrong option, not the timeout.
				selectedOption = 0;
				doubleDipActive = false;
				showWrongAnswer("Oooops Your Time Up!..,You Won");
			}
		};

		showQuestion();
	}

	/**
	 * Restarts the countdown and the looping tick sound. The previous player is released first so
	 * two players never overlap.
	 */
	void startTimerAndMusic() {
		// Callers cancel the countdown first; start then runs the full 51 seconds again from the
		// top.
		countDownTimer.start();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}

		mediaPlayer = MediaPlayer.create(this, R.raw.tiktok);
		mediaPlayer.start();
		mediaPlayer.setLooping(true);
	}

	/**
	 * Restarts the countdown and the music, fills the question and its options from
	 * currentQuestionIndex, and moves the ladder highlight. All four options are made visible
	 * again because useFiftyFifty may have hidden two of them.
	 */
	void showQuestion() {

		if (countDownTimer != null) {
			countDownTimer.cancel();
			startTimerAndMusic();
		}

		// Wraps back to the first question once every loaded question has been used; with a list
		// of 15 or more entries this never fires before the game ends at 15.
		if (currentQuestionIndex == questions.size()) {
			currentQuestionIndex = 0;
		}

		optionAText.setVisibility(View.VISIBLE);
		optionBText.setVisibility(View.VISIBLE);
		optionCText.setVisibility(View.VISIBLE);
		optionDText.setVisibility(View.VISIBLE);

		labelA.setVisibility(View.VISIBLE);
		labelB.setVisibility(View.VISIBLE);
		labelC.setVisibility(View.VISIBLE);
		labelD.setVisibility(View.VISIBLE);

		questionText.setText(questions.get(currentQuestionIndex).getText());
		// The shown number starts at 1, so index 0 appears as Q1.
		questionNumberText.setText("Q" + (currentQuestionIndex + 1));
		optionAText.setText(questions.get(currentQuestionIndex).getOptionA());
		optionBText.setText(questions.get(currentQuestionIndex).getOptionB());
		optionCText.setText(questions.get(currentQuestionIndex).getOptionC());
		optionDText.setText(questions.get(currentQuestionIndex).getOptionD());

		// On question one no rung has been cleared yet, so the ladder keeps its initial images.
		if (currentQuestionIndex != 0) {

			// Resets the rung just cleared to its plain image and highlights the current rung. For
			// example, index 3 sets priceImages[2] to price_3 and priceImages[3] to price_4_act.
			// Both drawables are found by name, so they must exist for every index from 1 to 14.
			int priceId = getResources().getIdentifier(
					"price_" + currentQuestionIndex, "drawable",
					getPackageName());
			priceImages[currentQuestionIndex - 1].setImageResource(priceId);

			int priceId_act = getResources().getIdentifier(
					"price_" + (currentQuestionIndex + 1) + "_act", "drawable",
					getPackageName());
			priceImages[currentQuestionIndex].setImageResource(priceId_act);
		}
	}

	/**
	 * Sends a local broadcast with the number of cleared questions as position and the prize of
	 * the last cleared rung as score, or 0 when no rung is cleared; after all 15 the score is
	 * 70000000. Only receivers registered with LocalBroadcastManager for update_achievement get
	 * it.
	 */
	private void sendAchievementBroadcast() {
		Intent i = new Intent("update_achievement");
		i.putExtra("position", currentQuestionIndex);
		if (currentQuestionIndex == 0) {
			i.putExtra("score", 0);
		} else {
			i.putExtra("score", prizeAmounts[currentQuestionIndex - 1]);

		}
		LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(i);
	}

	/**
	 * Slides the side bar in and schedules a one-shot timer that slides it out again three seconds
	 * later.
	 */
	void slideInSideBar() {
		// wait 3 sec and hide the sidebar
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling inside the task ends the timer's background thread after its single
				// run.
				timer.cancel();
				// The timer task runs on the timer's own thread, so the slide-out is posted with
				// runOnUiThread before it touches any view.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						slideOutSideBar();
					}
				});
			}
		}, 3000);
		sideBarLayout.setVisibility(View.GONE);
		Animation slideDownAnimation = AnimationUtils.loadAnimation(context,
				R.anim.right_to_left);
		sideBarLayout.startAnimation(slideDownAnimation);
		sideBarLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The bar stays visible while the exit animation runs and is set to GONE only when that
	 * animation ends, so it doesn't disappear before it has slid out.
	 */
	void slideOutSideBar() {
		sideBarLayout.setVisibility(View.VISIBLE);
		Animation slideUpAnimation = AnimationUtils.loadAnimation(context,
				R.anim.left_to_right);
		slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				sideBarLayout.setVisibility(View.GONE);
			}
		});
		sideBarLayout.startAnimation(slideUpAnimation);
	}

	/**
	 * Opens the paplu panel. Nothing is spent until one of its re-use buttons is picked.
	 */
	void slideInPaplu() {
		papluLayout.setVisibility(View.GONE);
		Animation slideDownAnimation = AnimationUtils.loadAnimation(context,
				R.anim.right_to_left);
		papluLayout.startAnimation(slideDownAnimation);
		papluLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Closes the panel in the same way as slideOutSideBar: it stays visible until its own exit
	 * animation ends.
	 */
	void slideOutPaplu() {
		papluLayout.setVisibility(View.VISIBLE);
		Animation slideUpAnimation = AnimationUtils.loadAnimation(context,
				R.anim.paplu_left_to_right);
		slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				papluLayout.setVisibility(View.GONE);
			}
		});
		papluLayout.startAnimation(slideUpAnimation);
	}

	/**
	 * Runs after onClick has already advanced currentQuestionIndex for a right answer. It plays
	 * applause and locks the options for two seconds. Then, on the UI thread, it clears Double
	 * Dip, restores the options, and either ends the game as a win at index 15 or shows the next
	 * question along with the side bar.
	 */
	private void playApplauseAndAdvance() {
		// The question is answered, so its countdown must not end the game during the pause.
		countDownTimer.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(this, R.raw.crows_applause);
		mediaPlayer.start();

		// The two-second sleep runs on a separate thread so the UI stays responsive; every view
		// change is posted back with runOnUiThread.
		new Thread() {
			public void run() {
				try {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							optionAText.setEnabled(false);
							optionBText.setEnabled(false);
							optionCText.setEnabled(false);
							optionDText.setEnabled(false);
						}
					});

					Thread.sleep(2000);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// Double Dip covers only the question it was used on, so a right
							// answer spends it.
							if (doubleDipActive == true) {
								doubleDipActive = false;
							}

							optionAText.setEnabled(true);
							optionBText.setEnabled(true);
							optionCText.setEnabled(true);
							optionDText.setEnabled(true);

							// Removes the green highlight that onClick set before the next
							// question appears.
							optionAText.setBackgroundResource(R.drawable.answer_bg);
							optionBText.setBackgroundResource(R.drawable.answer_bg);
							optionCText.setBackgroundResource(R.drawable.answer_bg);
							optionDText.setBackgroundResource(R.drawable.answer_bg);

							// Index 15 means all fifteen questions are cleared, so the win and its
							// broadcast replace another question.
							if (currentQuestionIndex == 15) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										sendAchievementBroadcast();
										showResult("Wow You Won...",
												"7 CRORE RS");

									}
								});

							} else {
								showQuestion();
								slideInSideBar();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Handles a wrong pick or a timeout; message is the result headline, or null for the default
	 * congratulation. When Double Dip is not active, it reports the score, stops the clock, plays
	 * the buzzer, marks the picked option red and the correct one green, and opens the result
	 * through showResult after two seconds.
	 */
	private void showWrongAnswer(final String message) {

		// Double Dip forgives this one answer and is spent at once, so a second wrong answer ends
		// the game. After a forgiven answer the game is not over yet, so no score is reported.
		final boolean forgiven = doubleDipActive;
		doubleDipActive = false;
		if (!forgiven) {
			sendAchievementBroadcast();
			countDownTimer.cancel();
		}

		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		// The buzzer plays in both cases, but its completion listener acts only for a forgiven
		// answer.
		mediaPlayer = MediaPlayer.create(this, R.raw.fail_buzzer);
		mediaPlayer.start();

		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {

						// After a forgiven answer, the tick music resumes for the second try
						// when the buzzer ends.
						if (forgiven) {
							if (mediaPlayer != null) {
								mediaPlayer.release();
							}
							mediaPlayer = MediaPlayer.create(MainActivity.this,
									R.raw.tiktok);
							mediaPlayer.start();
							mediaPlayer.setLooping(true);
						}
					}
				});

		// The worker waits two seconds so the buzzer and the coloured options can be seen before
		// the result appears. For a forgiven answer it does nothing after the wait.
		Thread t = new Thread() {
			public void run() {

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				// A forgiven answer ends nothing. Any other wrong answer shows the result.
				if (!forgiven) {
					runOnUiThread(new Runnable() {
						public void run() {

							// The prize is that of the last cleared rung: a wrong answer on
							// question one gives 0 RS, and a wrong answer at index 5 gives
							// prizeLabels[4], which is 80,000 RS.
							if (currentQuestionIndex == 0) {
								showResult("Ooops!..You won", "0 RS");
							} else {
								if (message == null) {
									showResult("Congratulation! You won",
											prizeLabels[currentQuestionIndex - 1]
													+ " RS");
								} else {
									showResult(message,
											prizeLabels[currentQuestionIndex - 1]
													+ " RS");
								}
							}
						}
					});
				}
			}
		};

		// A forgiven pick stays on the same question with the countdown still running. Only the
		// chosen option turns red, and it is then disabled so it cannot be picked again.
		if (forgiven) {
			try {
				if (selectedOption == 1) {
					optionAText.setBackgroundResource(R.drawable.wrong_answer_bg);
				} else if (selectedOption == 2) {
					optionBText.setBackgroundResource(R.drawable.wrong_answer_bg);
				} else if (selectedOption == 3) {
					optionCText.setBackgroundResource(R.drawable.wrong_answer_bg);
				} else if (selectedOption == 4) {
					optionDText.setBackgroundResource(R.drawable.wrong_answer_bg);
				}
				Thread.sleep(500);

				if (selectedOption == 1) {
					optionAText.setEnabled(false);
				} else if (selectedOption == 2) {
					optionBText.setEnabled(false);
				} else if (selectedOption == 3) {
					optionCText.setEnabled(false);
				} else if (selectedOption == 4) {
					optionDText.setEnabled(false);
				}
			} catch (Exception e) {

			}

		} else {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					optionAText.setEnabled(false);
					optionBText.setEnabled(false);
					optionCText.setEnabled(false);
					optionDText.setEnabled(false);
				}
			});

			// selectedOption is 0 after a timeout, so no option turns red in that case.
			if (selectedOption == 1) {
				optionAText.setBackgroundResource(R.drawable.wrong_answer_bg);
			} else if (selectedOption == 2) {
				optionBText.setBackgroundResource(R.drawable.wrong_answer_bg);
			} else if (selectedOption == 3) {
				optionCText.setBackgroundResource(R.drawable.wrong_answer_bg);
			} else if (selectedOption == 4) {
				optionDText.setBackgroundResource(R.drawable.wrong_answer_bg);
			}

			// Answers are stored as the strings 1 to 4, and the parsed value picks which option
			// turns green; any other number colours none.
			int correctOption = Integer.parseInt(questions.get(
					currentQuestionIndex).getAnswer());

			if (correctOption == 1) {
				optionAText.setBackgroundResource(R.drawable.right_answer_bg);
			} else if (correctOption == 2) {
				optionBText.setBackgroundResource(R.drawable.right_answer_bg);
			} else if (correctOption == 3) {
				optionCText.setBackgroundResource(R.drawable.right_answer_bg);
			} else if (correctOption == 4) {
				optionDText.setBackgroundResource(R.drawable.right_answer_bg);
			}
		}
		t.start();
	}

	/**
	 * Finds which view was clicked by comparing it with each known view in turn. An option click
	 * compares the stored answer string with that option's number, 1 to 4. A right pick advances
	 * the index before calling playApplauseAndAdvance; a wrong pick records selectedOption for
	 * showWrongAnswer.
	 */
	@Override
	public void onClick(View buttonView) {
		if (optionAText.equals(buttonView)) {
			if (questions.get(currentQuestionIndex).getAnswer().equals("1")) {
				currentQuestionIndex++;

				optionAText
						.setBackgroundResource(R.drawable.right_answer_bg);
				playApplauseAndAdvance();
			} else {
				selectedOption = 1;
				showWrongAnswer(null);
			}
		} else if (optionBText.equals(buttonView)) {
			if (questions.get(currentQuestionIndex).getAnswer().equals("2")) {

				currentQuestionIndex++;

				optionBText
						.setBackgroundResource(R.drawable.right_answer_bg);
				playApplauseAndAdvance();
			} else {
				selectedOption = 2;
				showWrongAnswer(null);
			}
		} else if (optionCText.equals(buttonView)) {
			if (questions.get(currentQuestionIndex).getAnswer().equals("3")) {
				currentQuestionIndex++;

				optionCText
						.setBackgroundResource(R.drawable.right_answer_bg);
				playApplauseAndAdvance();
			} else {
				selectedOption = 3;
				showWrongAnswer(null);
			}
		} else if (optionDText.equals(buttonView)) {
			if (questions.get(currentQuestionIndex).getAnswer().equals("4")) {
				currentQuestionIndex++;

				optionDText
						.setBackgroundResource(R.drawable.right_answer_bg);
				playApplauseAndAdvance();
			} else {
				selectedOption = 4;
				showWrongAnswer(null);
			}
		} else if (fiftyButton.equals(buttonView)) {
			// Each lifeline button is disabled and marked at once, so each lifeline works once per
			// game unless the paplu panel restores it.
			fiftyCloseImage.setVisibility(View.VISIBLE);
			fiftyButton.setEnabled(false);
			useFiftyFifty();
		} else if (skipButton.equals(buttonView)) {
			// Skip moves on like a right answer, but without applause and without the two-second
			// pause.
			skipCloseImage.setVisibility(View.VISIBLE);
			skipButton.setEnabled(false);
			currentQuestionIndex++;
			// No pause runs after a skip to reset the option backgrounds, so they are reset here.
			optionAText
					.setBackgroundResource(R.drawable.answer_bg);
			optionBText
					.setBackgroundResource(R.drawable.answer_bg);
			optionCText
					.setBackgroundResource(R.drawable.answer_bg);
			optionDText
					.setBackgroundResource(R.drawable.answer_bg);
			// Skipping the fifteenth question clears the last level, as a right answer does.
			if (currentQuestionIndex == 15) {
				sendAchievementBroadcast();
				showResult("Wow You Won...", "7 CRORE RS");
			} else {
				showQuestion();
			}
		} else if (audienceHelpButton.equals(buttonView)) {
			audienceHelpCloseImage.setVisibility(View.VISIBLE);
			audienceHelpButton.setEnabled(false);
			showAudiencePoll();
		} else if (doubleDipButton.equals(buttonView)) {
			// Double Dip only arms the flag; its effect comes in showWrongAnswer on the next wrong
			// pick for this question.
			doubleDipButton.setEnabled(false);
			doubleDipActive = true;
			doubleDipCloseImage.setVisibility(View.VISIBLE);
		} else if (papluButton.equals(buttonView)) {
			slideInPaplu();
		} else if (papluOkayImage.equals(buttonView)) {
			slideOutPaplu();
		} else if (fiftyReUseImage.equals(buttonView)) {
			// Each re-use spends the paplu lifeline, restores one spent lifeline, closes the
			// panel, and restarts the full countdown and the tick music for the current question.
			papluCloseImage.setVisibility(View.VISIBLE);
			papluButton.setEnabled(false);
			fiftyCloseImage.setVisibility(View.GONE);
			fiftyButton.setEnabled(true);

			slideOutPaplu();

			countDownTimer.cancel();
			startTimerAndMusic();
		} else if (doubleDipReUseImage.equals(buttonView)) {
			papluCloseImage.setVisibility(View.VISIBLE);
			papluButton.setEnabled(false);
			doubleDipCloseImage.setVisibility(View.GONE);
			doubleDipButton.setEnabled(true);

			slideOutPaplu();

			countDownTimer.cancel();
			startTimerAndMusic();
		} else if (audienceHelpReUseImage.equals(buttonView)) {
			papluCloseImage.setVisibility(View.VISIBLE);
			papluButton.setEnabled(false);
			audienceHelpCloseImage.setVisibility(View.GONE);
			audienceHelpButton.setEnabled(true);

			slideOutPaplu();

			countDownTimer.cancel();
			startTimerAndMusic();
		} else if (skipReUseImage.equals(buttonView)) {
			papluCloseImage.setVisibility(View.VISIBLE);
			papluButton.setEnabled(false);
			skipCloseImage.setVisibility(View.GONE);
			skipButton.setEnabled(true);

			slideOutPaplu();

			countDownTimer.cancel();
			startTimerAndMusic();
		}

	}

	/**
	 * Builds a poll that favours the correct answer and shows it in a dialog. The correct option
	 * gets 50 to 60, two others get 5 to 20 each, and the last gets the remainder, which stays
	 * between 0 and 40. For example, with answer 1 and A 55, B 12, C 8, D gets 25. When the answer
	 * is 4, A takes the remainder instead.
	 */
	void showAudiencePoll() {
		int percentA = 0;
		int percentB = 0;
		int percentC = 0;
		int percentD = 0;

		// No dialog is shown once the activity is finishing.
		if (!isFinishing()) {
			if (questions.get(currentQuestionIndex).getAnswer().equals("1")) {
				percentA = Math.round((float) (Math.random() * 10)) + 50;
				percentB = Math.round((float) (Math.random() * 15)) + 5;
				percentC = Math.round((float) (Math.random() * 15)) + 5;
				percentD = (100 - percentA - percentB - percentC);
			} else if (questions.get(currentQuestionIndex).getAnswer().equals("2")) {
				percentB = Math.round((float) (Math.random() * 10)) + 50;
				percentA = Math.round((float) (Math.random() * 15)) + 5;
				percentC = Math.round((float) (Math.random() * 15)) + 5;
				percentD = (100 - percentA - percentB - percentC);
			} else if (questions.get(currentQuestionIndex).getAnswer().equals("3")) {
				percentC = Math.round((float) (Math.random() * 10)) + 50;
				percentB = Math.round((float) (Math.random() * 15)) + 5;
				percentA = Math.round((float) (Math.random() * 15)) + 5;
				percentD = (100 - percentA - percentB - percentC);
			} else if (questions.get(currentQuestionIndex).getAnswer().equals("4")) {
				percentD = Math.round((float) (Math.random() * 10)) + 50;
				percentB = Math.round((float) (Math.random() * 15)) + 5;
				percentC = Math.round((float) (Math.random() * 15)) + 5;
				percentA = (100 - percentD - percentB - percentC);
			}

			View view = LayoutInflater.from(this).inflate(
					R.layout.audiencepoll, null);
			((TextView) view.findViewById(R.id.textA)).setText(" A :("
					+ percentA + "%)");
			((TextView) view.findViewById(R.id.textB)).setText(" B :("
					+ percentB + "%)");
			((TextView) view.findViewById(R.id.textC)).setText(" C :("
					+ percentC + "%)");
			((TextView) view.findViewById(R.id.textD)).setText(" D :("
					+ percentD + "%)");

			// Closes the poll through the dialog field, which holds this poll while it is open.
			view.findViewById(R.id.button1).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});

			ProgressBar a_poll = (ProgressBar) view.findViewById(R.id.a_poll);
			ProgressBar b_poll = (ProgressBar) view.findViewById(R.id.b_poll);
			ProgressBar c_poll = (ProgressBar) view.findViewById(R.id.c_poll);
			ProgressBar d_poll = (ProgressBar) view.findViewById(R.id.d_poll);

			// Each bar runs from 0 to 100, so a percentage fills that share of its bar.
			a_poll.setMax(100);
			b_poll.setMax(100);
			c_poll.setMax(100);
			d_poll.setMax(100);

			a_poll.setProgress(percentA);
			b_poll.setProgress(percentB);
			c_poll.setProgress(percentC);
			d_poll.setProgress(percentD);
			dialog = new Dialog(this, R.style.FullHeightDialog);
			dialog.setContentView(view);
			dialog.setTitle("Audience Poll!");
			dialog.show();
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}
	
	/**
	 * Stores the texts, then shows an interstitial from the one network chosen for adScreen if
	 * that network has an ad ready; the ad's dismissal later calls onAdDismissed. When no ad is
	 * ready, the result dialog opens at once.
	 */
	void showResult(String title, String message) {
		
		dialogTitle = title;
		dialogMessage = message;

		if (usesInterstitialManager(adScreen) && interstitialCached) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					InterstitialManager.showInterstitial("Default");
				}
			});
		} else if (usesAdMob(adScreen) && adMobInterstitial.isLoaded()) {
			adMobInterstitial.show();
		} else if (usesAppLovin(adScreen) && appLovinInterstitial.isReady()) {
			appLovinInterstitial.showAd(appLovinDisplayListener);
		} else if (usesFacebook(adScreen) && facebookInterstitial.isAdLoaded()) {
			// On this path the dialog opens later through adShown, which is set when the
			// interstitial is displayed.
			facebookInterstitial.show();
		} else {
			onAdDismissed();
		}
		
	}

	/**
	 * Leaves the correct option and one random decoy visible and hides the other two along with
	 * their labels. INVISIBLE keeps the layout in place, and showQuestion makes all four options
	 * visible again.
	 */
	void useFiftyFifty() {
		// Math.round of random times 3 gives 0 to 3, so the first decoy is 1 to 4. If it hits the
		// answer, it is drawn again from the other three options.
		int decoyOption = Math.round((float) (Math.random() * 3)) + 1;
		if (questions.get(currentQuestionIndex).getAnswer().equals(
				"" + decoyOption)) {
			// Each redraw avoids the answer. For answer 4 the range is 1 to 3, and for answer 1 it
			// is 2 to 4. For answer 2, a hit on 2 becomes 3 or 4; for answer 3, a hit on 3 becomes
			// 1 or 2.
			if (questions.get(currentQuestionIndex).getAnswer().equals("4")) {
				decoyOption = Math.round((float) (Math.random() * 2)) + 1;
			} else if (questions.get(currentQuestionIndex).getAnswer().equals("1")) {
				decoyOption = Math.round((float) (Math.random() * 2)) + 2;
			} else if (questions.get(currentQuestionIndex).getAnswer().equals("2")) {
				decoyOption = Math.round((float) (Math.random() * 3)) + 1;
				if (decoyOption == 2)
					decoyOption = Math.round((float) (Math.random())) + 3;
			} else if (questions.get(currentQuestionIndex).getAnswer().equals("3")) {
				decoyOption = Math.round((float) (Math.random() * 3)) + 1;
				if (decoyOption == 3)
					decoyOption = 1 + Math.round((float) (Math.random()));
			}
		}
		optionAText.setVisibility(View.INVISIBLE);
		optionBText.setVisibility(View.INVISIBLE);
		optionCText.setVisibility(View.INVISIBLE);
		optionDText.setVisibility(View.INVISIBLE);
		labelA.setVisibility(View.INVISIBLE);
		labelB.setVisibility(View.INVISIBLE);
		labelC.setVisibility(View.INVISIBLE);
		labelD.setVisibility(View.INVISIBLE);

		if (decoyOption == 1) {
			optionAText.setVisibility(View.VISIBLE);
			labelA.setVisibility(View.VISIBLE);
		} else if (decoyOption == 2) {
			optionBText.setVisibility(View.VISIBLE);
			labelB.setVisibility(View.VISIBLE);
		} else if (decoyOption == 3) {
			optionCText.setVisibility(View.VISIBLE);
			labelC.setVisibility(View.VISIBLE);
		} else if (decoyOption == 4) {
			optionDText.setVisibility(View.VISIBLE);
			labelD.setVisibility(View.VISIBLE);
		}

		// The answer is made visible after the decoy, so the correct option is always among the
		// two left.
		if (questions.get(currentQuestionIndex).getAnswer().equals("1")) {
			optionAText.setVisibility(View.VISIBLE);
			labelA.setVisibility(View.VISIBLE);
		} else if (questions.get(currentQuestionIndex).getAnswer().equals("2")) {
			optionBText.setVisibility(View.VISIBLE);
			labelB.setVisibility(View.VISIBLE);
		} else if (questions.get(currentQuestionIndex).getAnswer().equals("3")) {
			optionCText.setVisibility(View.VISIBLE);
			labelC.setVisibility(View.VISIBLE);
		} else if (questions.get(currentQuestionIndex).getAnswer().equals("4")) {
			optionDText.setVisibility(View.VISIBLE);
			labelD.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The countdown stops here, so no timeout can end the game after the activity leaves the
	 * screen. Nothing in onStart or onResume restarts it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		InterstitialManager.onStop(this);
	}

	/**
	 * Puts nothing into the bundle and does not call super, so no view state is saved either.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onBackPressed() {
		// The ad library gets the back press first; the activity handles it only when the library
		// returns false.
		if (!InterstitialManager.onBackPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * Frees the player and stops the countdown before the ad library and the framework tear down,
	 * so no sound or timeout outlives the activity.
	 */
	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		
		InterstitialManager.onDestroy(this);
		
		super.onDestroy();
	}

	/**
	 * The screen name under which the prefs give the ad network that setupAds, requestAd and
	 * showResult branch on.
	 */
	private String adScreen = "Other";
	/**
	 * Prefix for every ad event sent as a screen view, giving names such as QuestionAd onAdClosed.
	 */
	private String logPrefix = "QuestionAd ";
	private AdManager appLovinInterstitial;
	/**
	 * Set when the interstitial library reports a cached ad, and cleared whenever the result
	 * dialog opens through onAdDismissed.
	 */
	private boolean interstitialCached = false;
	private InterstitialAd adMobInterstitial;
	private com.facebook.ads.InterstitialAd facebookInterstitial;
	/**
	 * Set when a Facebook interstitial is shown. The dismissal or onResume, whichever comes first,
	 * then opens the result dialog once and clears it.
	 */
	private boolean adShown = false;
	
	/**
	 * Sets up only the network chosen for adScreen, then requests the first ad. This runs in
	 * onCreate, well before any result needs an ad.
	 */
	void setupAds() {
		/*
		 * Init and Set Listeners
		 */

		if (usesInterstitialManager(adScreen)) {
			InterstitialManager.startWithAppId(this, getAdId(adScreen), getAdSignature(adScreen));
			InterstitialManager.onCreate(this);
		} else if (usesAdMob(adScreen)) {
			adMobInterstitial = new InterstitialAd(this);
			adMobInterstitial.setAdUnitId(getAdId(adScreen));
			adMobInterstitial.setAdListener(adMobListener);
		} else if (usesAppLovin(adScreen)) {
			AdBootstrap.init(this, getAdId(adScreen), false);
			AdManager.prepare();
		} else if (usesFacebook(adScreen)) {
			facebookInterstitial = new com.facebook.ads.InterstitialAd(this, getAdId(adScreen));
			facebookInterstitial.setAdListener(facebookAdListener);
		}

		requestAd();

	}

	/**
	 * The common end of every ad path and of the no-ad path in showResult. It clears the cached
	 * flag and opens the result dialog.
	 */
	private void onAdDismissed() {
		interstitialCached = false;
		showResultDialog();
	}
	

	/**
	 * Stops the countdown so that no timeout fires under the dialog. It then shows the stored
	 * title and prize in a dialog that cannot be cancelled with back, so the player must choose OK
	 * or Try Again.
	 */
	void showResultDialog() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		// Skipped while the activity is finishing, when no dialog should be added to its window.
		if (!isFinishing()) {
			View v = LayoutInflater.from(this).inflate(
					R.layout.custom_dialog, null);
			((TextView) v.findViewById(R.id.textYouWon)).setText(dialogMessage);
			((TextView) v.findViewById(R.id.textTitle)).setText(dialogTitle);
			v.findViewById(R.id.btnOK).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
							if (mediaPlayer != null && mediaPlayer.isPlaying()) {
								mediaPlayer.pause();
								mediaPlayer.reset();
							}
							// OK stops any sound that is playing and closes this screen.
							finish();
						}
					});

			v.findViewById(R.id.btnTryAgain).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
							// Try Again rebuilds the activity. Since onSaveInstanceState stores
							// nothing, the new game starts at question one with every lifeline
							// available.
							recreate();
						}
					});

			dialog = new Dialog(this, R.style.FullHeightDialog);
			dialog.setContentView(v);
			dialog.setCancelable(false);
			dialog.show();

			dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	/*
	 * Interstitial ad related
	 */
	private void requestAd() {
		// Only the network chosen for adScreen is asked for an ad. For the interstitial library,
		// the listener is set right after the cache request, and didCacheInterstitial later sets
		// interstitialCached.
		if (usesInterstitialManager(adScreen)) {

			InterstitialManager.cacheInterstitial("Default");
			InterstitialManager.setListener(interstitialListener);

		} else if (usesAdMob(adScreen)) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adMobInterstitial.loadAd(adRequest);
		} else if (usesAppLovin(adScreen)) {
			// This network's ad object is created here, and its display listener is attached when
			// the ad is shown.
			appLovinInterstitial = new AdManager(this);
			appLovinInterstitial.loadAd(appLovinAdListener);
		} else if (usesFacebook(adScreen)) {
			facebookInterstitial.loadAd();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		InterstitialManager.onStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		InterstitialManager.onResume(this);

		// Covers a return to the activity before the Facebook dismissal callback arrives. Clearing
		// adShown first means the dismissal callback will not open the dialog a second time.
		if (adShown) {
			adShown = false;
			onAdDismissed();
		}

	}

	/**
	 * Only logs and reports; readiness is checked later through isReady in showResult.
	 */
	AdReceiveListener appLovinAdListener = new AdReceiveListener() {
		@Override
		public void onReceiveAd(AdInstance ad) {
			Logger.log("onReceiveAd ");
			GKHindiApp.getInstance().sendScreenView(
					logPrefix + "onReceiveAd");
		}

		@Override
		public void onFailedToReceiveAd(AdInstance ad) {

		}

	};

	/**
	 * Attached in showResult. adHidden is the only callback here that opens the result.
	 */
	AdEventListener appLovinDisplayListener = new AdEventListener() {
		@Override
		public void adHidden(AdInstance ad) {
			Logger.log("adHidden ");
			GKHindiApp.getInstance().sendScreenView(
					logPrefix + "adHidden");
			onAdDismissed();
		}

		@Override
		public void adDisplayed(AdInstance ad) {
			Logger.log("adDisplayed");
			GKHindiApp.getInstance().sendScreenView(
					logPrefix + "adDisplayed");
		}

		@Override
		public void adClicked(AdInstance ad) {
			Logger.log("adClicked");
			GKHindiApp.getInstance().sendScreenView(
					logPrefix + "adClicked");
		}

		@Override
		public void adNotDisplayed(AdInstance ad) {
			Logger.log("adNotDisplayed");
			GKHindiApp.getInstance().sendScreenView(
					logPrefix + "adNotDisplayed");
		}
	};

	/**
	 * onAdClosed is the only callback here that opens the result; the others only log and report.
	 */
	AdListener adMobListener = new AdListener() {
		@Override
		public void onAdClosed() {
			Logger.log("onAdClosed ");
			GKHindiApp.getInstance().sendScreenView(
					logPrefix + "onAdClosed");
			onAdDismissed();
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			Logger.log("onAdOpened ");
			GKHindiApp.getInstance().sendScreenView(
					logPrefix + "onAdOpened");

		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			Logger.log("onAdFailedToLoad ");
			GKHindiApp.getInstance().sendScreenView(
					logPrefix + "onAdFailedToLoad");
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			Logger.log("onAdLoaded ");
			GKHindiApp.getInstance().sendScreenView(
					logPrefix + "onAdLoaded");
		}

		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
			Logger.log("onAdLeftApplication");
			// Leaving the app is reported under the event name onAdClick.
			GKHindiApp.getInstance().sendScreenView(
					logPrefix + "onAdClick");
		}
	};

	/**
	 * didDismissInterstitial opens the result, didCloseInterstitial only logs, and
	 * didCacheInterstitial marks an ad as ready for showResult.
	 */
	private InterstitialListener interstitialListener = new InterstitialListener() {
		@Override
		public void didFailToLoadInterstitial(String adIdentifier, AdErrors.ErrorCode error) {
			super.didFailToLoadInterstitial(adIdentifier, error);

			Logger.log("didFailToLoadInterstitial " + error);

			// These two error names are left unreported; every other failure, including a null
			// error, is logged and sent as an event.
			if ((error != null && error.toString().equals(
					"IMPRESSION_ALREADY_VISIBLE"))
					|| (error != null && error.toString().equals(
							"ERROR_LOADING_WEB_VIEW"))) {
			} else {
				Logger.log("didFailToLoadInterstitial "
						+ error);
				GKHindiApp.getInstance().sendScreenView(
						logPrefix
								+ "didFailToLoadInterstitial");
			}
		}

		@Override
		public void didCloseInterstitial(String containerIdentifer) {
			super.didCloseInterstitial(containerIdentifer);
			Logger.log("didCloseInterstitial");

			GKHindiApp.getInstance().sendScreenView(
					logPrefix + "didCloseInterstitial");
		}

		@Override
		public void didClickInterstitial(String containerIdentifer) {
			super.didClickInterstitial(containerIdentifer);
			Logger.log("didClickInterstitial");

			GKHindiApp.getInstance().sendScreenView(
					logPrefix + "didClickInterstitial");
		}
		
		@Override
		public void didDismissInterstitial(String containerIdentifer) {
			super.didDismissInterstitial(containerIdentifer);
			Logger.log("didDismissInterstitial");
			GKHindiApp.getInstance().sendScreenView(
					logPrefix + "didDismissInterstitial");
			onAdDismissed();
		}

		@Override
		public void didCacheInterstitial(String containerIdentifer) {
			super.didCacheInterstitial(containerIdentifer);
			Logger.log("didCacheInterstitial ");

			interstitialCached = true;

			GKHindiApp.getInstance().sendScreenView(
					logPrefix + "didCacheInterstitial");
		}
	};

	/**
	 * adShown is set on display and gates the dismissal, so a dismissal without a display opens
	 * nothing.
	 */
	InterstitialAdListener facebookAdListener = new AbstractAdListener() {
		@Override
		public void onError(Ad ad, AdError adError) {
			super.onError(ad, adError);
			Logger.log("onError " + adError.getErrorMessage());
			GKHindiApp.getInstance().sendScreenView(
					logPrefix + "onError");
		}

		@Override
		public void onAdLoaded(Ad ad) {
			super.onAdLoaded(ad);
			Logger.log("onAdLoaded ");
			GKHindiApp.getInstance().sendScreenView(
					logPrefix + "onAdLoaded");
		}

		@Override
		public void onAdClicked(Ad ad) {
			super.onAdClicked(ad);
			Logger.log("onAdClicked ");
			GKHindiApp.getInstance().sendScreenView(
					logPrefix + "onAdClicked");
		}

		@Override
		public void onInterstitialDisplayed(Ad ad) {
			super.onInterstitialDisplayed(ad);
			Logger.log("onInterstitialDisplayed ");
			GKHindiApp.getInstance().sendScreenView(
					logPrefix + "onInterstitialDisplayed");
			adShown = true;
		}

		@Override
		public void onInterstitialDismissed(Ad ad) {
			super.onInterstitialDismissed(ad);
			Logger.log("onInterstitialDismissed ");
			GKHindiApp.getInstance().sendScreenView(
					logPrefix + "onInterstitialDismissed");
			if (adShown) {
				adShown = false;
				onAdDismissed();
			}
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			super.onLoggingImpression(ad);
			Logger.log("onLoggingImpression ");
			GKHindiApp.getInstance().sendScreenView(
					logPrefix + "onLoggingImpression");
		}

	};

}
