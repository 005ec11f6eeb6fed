/*
 * Robolectric tests of the quiz screen MainActivity. They cover question display and the timer,
 * right, wrong and timed-out answers with the prize each reports, the lifelines, the result dialog
 * and its buttons, and the interstitial each ad network shows before the result. start builds a
 * fresh screen. Tests often jump ahead by setting currentQuestionIndex before answering, and reach
 * the right or a wrong option through option. result checks the dialog's title and prize together
 * with the position and score the game broadcast.
 */
package com.mileria.quiz.hindi2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import unnamed.AppPreferences;
import unnamed.InterstitialListener;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    ActivityController<MainActivity> c;
    MainActivity a;
    /**
     * The last update_achievement broadcast seen; start resets it so each game's report is seen
     * alone.
     */
    Intent sent;
    AppPreferences prefs;

    @Before
    public void setUp() {
        Host.soundInfo();
        prefs = GKHindiApp.getInstance().getPrefs();
        // Registered on the application's broadcast manager, so it outlives every screen that
        // start builds.
        LocalBroadcastManager.getInstance(GKHindiApp.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent = intent;
            }
        }, new IntentFilter("update_achievement"));
    }

    void start() {
        // setup runs create through resume, so the first question is already shown.
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        sent = null;
    }

    TextView[] options() {
        return new TextView[] {a.optionAText, a.optionBText, a.optionCText, a.optionDText};
    }

    /** The right option for k = 0, else the k-th wrong one after it. */
    TextView option(int k) {
        // Example: answer "3" is index 2, option C; k = 1 gives D, and k = 2 wraps to (2 + 2) % 4
        // = 0, option A.
        return options()[(Integer.parseInt(a.questions.get(a.currentQuestionIndex).getAnswer()) - 1 + k) % 4];
    }

    /** Taps a lifeline and checks it is marked used: its X shows and it can't be tapped again. */
    static void use(ImageView button, ImageView used) {
        button.performClick();
        assertEquals(View.VISIBLE, used.getVisibility());
        assertFalse(button.isEnabled());
    }

    static int res(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    static String text(TextView v) {
        return v.getText().toString();
    }

    void result(String title, String won, int position, int score) throws Exception {
        // The dialog can follow delayed steps such as an ad, so it is polled for before its texts
        // and the broadcast extras are compared.
        assertTrue(Host.waitFor(() -> a.dialog != null && a.dialog.isShowing()));
        assertEquals(title, text(a.dialog.findViewById(R.id.textTitle)));
        assertEquals(won, text(a.dialog.findViewById(R.id.textYouWon)));
        assertEquals(position, sent.getIntExtra("position", -1));
        assertEquals(score, sent.getIntExtra("score", -1));
    }

    @Test
    public void showsQuestionAndRightAnswerGoesToNext() throws Exception {
        start();
        assertEquals(15, a.questions.size());
        assertEquals(a.questions.get(0).getText(), text(a.questionText));
        assertEquals("Q1", text(a.questionNumberText));
        assertEquals(a.questions.get(0).getOptionA(), text(a.optionAText));
        assertEquals(a.questions.get(0).getOptionD(), text(a.optionDText));
        Host.pass(0);
        // After pass(0) the countdown is running; ten seconds of looper time must take exactly ten
        // off its text.
        int time = Integer.parseInt(text(a.timerText));
        Host.pass(10000);
        assertEquals(time - 10, Integer.parseInt(text(a.timerText)));
        TextView right = option(0);
        MediaPlayer tick = a.mediaPlayer;
        right.performClick();
        // END means the tick player was released; the screen's player is then a new one playing
        // the applause.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tick).getState());
        assertEquals(R.raw.crows_applause, shadowOf(a.mediaPlayer).getSourceResId());
        assertEquals(R.drawable.right_answer_bg, res(right));
        assertTrue(Host.waitFor(() -> "Q2".equals(text(a.questionNumberText))));
        assertEquals(a.questions.get(1).getText(), text(a.questionText));
        assertNotEquals(a.questions.get(0).getText(), text(a.questionText));
        assertEquals(R.drawable.price_2_act, shadowOf(a.priceImages[1].getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, a.sideBarLayout.getVisibility());
    }

    @Test
    public void wrongAnswerRevealsAnswerAndReportsPrizeWon() throws Exception {
        for (int i = 0; i < 2; i++) {
            start();
            // Round 0 answers Q1 wrong and wins nothing; round 1 starts at index 3, Q4, and
            // reports position 3 with 20,000.
            a.currentQuestionIndex = 3 * i;
            option(1).performClick();
            assertEquals(R.drawable.right_answer_bg, res(option(0)));
            assertEquals(R.drawable.wrong_answer_bg, res(option(1)));
            if (i == 0) {
                result("Ooops!..You won", "0 RS", 0, 0);
            } else {
                result("Congratulation! You won", "20,000 RS", 3, 20000);
            }
        }
    }

    /** Robolectric's looping player doubles its events each loop: a 1 s tick would hang 51 s. */
    static void longSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void timeUpEndsGameWithPrizeWonEvenUnderDoubleDip() throws Exception {
        // Long sounds keep the tick from looping during the 51 s passed below.
        longSounds();
        for (int i = 0; i < 2; i++) {
            start();
            a.currentQuestionIndex = 3;
            if (i == 1) {
                a.doubleDipButton.performClick();
            }
            // The countdown must end between 50 s and 51 s of looper time, and the double dip must
            // not extend it.
            Host.pass(50000);
            assertNull(a.dialog);
            assertNull(sent);
            Host.pass(1000);
            result("Oooops Your Time Up!..,You Won", "20,000 RS", 3, 20000);
            assertEquals(R.drawable.right_answer_bg, res(option(0)));
        }
    }

    @Test
    public void answerInLastSecondIsNotTimeUp() throws Exception {
        longSounds();
        // The wrong answer first: its game is over, so its countdown can't run into the next.
        for (int k : new int[] {1, 0}) {
            start();
            a.currentQuestionIndex = 3;
            // Answering 50 s in, within the final second, must settle the question before the
            // countdown ends.
            Host.pass(50000);
            option(k).performClick();
            Host.pass(1000);
            if (k == 0) {
                assertTrue(Host.waitFor(() -> "Q5".equals(text(a.questionNumberText))));
                assertNull(a.dialog);
                assertNull(sent);
            } else {
                result("Congratulation! You won", "20,000 RS", 3, 20000);
                Dialog shown = a.dialog;
                // A real sleep plus pass(0) lets any delayed time-up run; the same dialog must
                // remain, not a second one.
                Thread.sleep(2500);
                Host.pass(0);
                assertSame(shown, a.dialog);
            }
        }
    }

    @Test
    public void lastQuestionRightOrSkippedWinsTopPrize() throws Exception {
        for (int i = 0; i < 2; i++) {
            start();
            // Index 14 is the last question; a right answer or a skip there wins the top prize at
            // position 15.
            a.currentQuestionIndex = 14;
            (i == 0 ? option(0) : a.skipButton).performClick();
            result("Wow You Won...", "7 CRORE RS", 15, 70000000);
        }
    }

    @Test
    public void fiftyFiftyLeavesAnswerAndOneOther() {
        start();
        use(a.fiftyButton, a.fiftyCloseImage);
        TextView[] labels = {a.labelA, a.labelB, a.labelC, a.labelD};
        // The removal is random, so sixty rounds, four on each question, are tried. Each round
        // redisplays a question and calls useFiftyFifty directly, past the used button.
        for (int i = 0; i < 60; i++) {
            if (i > 0) {
                a.currentQuestionIndex = i % 15;
                a.showQuestion();
                a.useFiftyFifty();
            }
            int shown = 0;
            for (int k = 0; k < 4; k++) {
                shown += options()[k].getVisibility() == View.VISIBLE ? 1 : 0;
                // A hidden option must hide its letter label too.
                assertEquals(options()[k].getVisibility(), labels[k].getVisibility());
            }
            assertEquals(2, shown);
            assertEquals(View.VISIBLE, option(0).getVisibility());
        }
    }

    @Test
    public void skipMovesToNextQuestion() {
        start();
        use(a.skipButton, a.skipCloseImage);
        assertEquals(1, a.currentQuestionIndex);
        assertEquals("Q2", text(a.questionNumberText));
        assertEquals(a.questions.get(1).getText(), text(a.questionText));
    }

    @Test
    public void audiencePollFavoursAnswer() {
        start();
        use(a.audienceHelpButton, a.audienceHelpCloseImage);
        int[] bars = {R.id.a_poll, R.id.b_poll, R.id.c_poll, R.id.d_poll};
        for (int i = 0; i < 60; i++) {
            if (i > 0) {
                a.currentQuestionIndex = i % 15;
                // Sixty randomly filled polls: the four bars must sum to 100, and the right
                // option's bar must beat each other bar strictly.
                a.showAudiencePoll();
            }
            assertTrue(a.dialog.isShowing());
            int[] p = new int[4];
            int sum = 0;
            for (int k = 0; k < 4; k++) {
                sum += p[k] = ((ProgressBar) a.dialog.findViewById(bars[k])).getProgress();
            }
            assertEquals(100, sum);
            int answer = Integer.parseInt(a.questions.get(a.currentQuestionIndex).getAnswer()) - 1;
            for (int k = 1; k < 4; k++) {
                assertTrue(p[answer] > p[(answer + k) % 4]);
            }
            a.dialog.findViewById(R.id.button1).performClick();
            assertFalse(a.dialog.isShowing());
        }
    }

    @Test
    public void doubleDipForgivesOneWrongAnswer() throws Exception {
        start();
        use(a.doubleDipButton, a.doubleDipCloseImage);
        option(1).performClick();
        // Under the double dip a wrong pick disables only that option and leaves the rest
        // tappable.
        assertFalse(option(1).isEnabled());
        assertTrue(option(2).isEnabled());
        assertTrue(Host.waitFor(() -> !a.doubleDipActive));
        // The real sleep and 1000 ms of looper time give any delayed end of game a chance to run.
        // None may appear before the second wrong answer, which ends the game at 0.
        Thread.sleep(200);
        Host.pass(1000);
        assertNull(a.dialog);
        assertNull(sent);
        option(2).performClick();
        result("Ooops!..You won", "0 RS", 0, 0);
    }

    @Test
    public void papluRestoresOnlyTheChosenLifeline() {
        start();
        a.fiftyButton.performClick();
        a.skipButton.performClick();
        // With fifty and skip used, paplu shows its panel. Picking fifty restores that lifeline
        // alone, the skip stays used, paplu itself is spent, and the panel hides within 2 s.
        a.papluButton.performClick();
        assertEquals(View.VISIBLE, a.papluLayout.getVisibility());
        a.fiftyReUseImage.performClick();
        assertTrue(a.fiftyButton.isEnabled());
        assertEquals(View.GONE, a.fiftyCloseImage.getVisibility());
        assertFalse(a.skipButton.isEnabled());
        assertEquals(View.VISIBLE, a.skipCloseImage.getVisibility());
        assertFalse(a.papluButton.isEnabled());
        assertEquals(View.VISIBLE, a.papluCloseImage.getVisibility());
        Host.pass(2000);
        assertEquals(View.GONE, a.papluLayout.getVisibility());
    }

    @Test
    public void quizEndShowsAdThenResultAndOkCloses() throws Exception {
        start();
        Host.pass(0);
        option(1).performClick();
        result("Ooops!..You won", "0 RS", 0, 0);
        assertTrue(Host.logged("Analytics", "event QuestionAd_onInterstitialDisplayed"));
        Dialog shown = a.dialog;
        // A pause and resume, as after the ad closes, must keep the same result dialog rather than
        // show another.
        c.pause().resume();
        assertSame(shown, a.dialog);
        a.dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void resultComesWithoutReadyAdAndTryAgainStartsNewGame() throws Exception {
        // An empty unit id for the Other location makes the ad fail, and the result must still
        // come, with no display event logged.
        prefs.putString("publisher_ad_unit_id_Other", "");
        start();
        MainActivity first = a;
        option(1).performClick();
        result("Ooops!..You won", "0 RS", 0, 0);
        assertTrue(Host.logged("Analytics", "event QuestionAd_onError"));
        assertFalse(Host.logged("Analytics", "QuestionAd_onInterstitialDisplayed"));
        a.dialog.findViewById(R.id.btnTryAgain).performClick();
        Host.pass(0);
        // Try Again recreates the activity, so the controller hands back a new instance showing
        // Q1, with no dialog and the options enabled again.
        a = c.get();
        assertNotSame(first, a);
        assertNull(a.dialog);
        assertEquals("Q1", text(a.questionNumberText));
        assertTrue(option(1).isEnabled());
    }

    @Test
    public void eachAdNetworkShowsItsAdBeforeResult() throws Exception {
        // Pairs of a network name and the analytics event its ad callback logs; each name is
        // stored for the Other location before a new game.
        String[] n = {"AdMob", "onAdOpened", "AppLovin", "adDisplayed", "Chartboost", "didDismissInterstitial"};
        for (int i = 0; i < 6; i += 2) {
            prefs.putString("active_publisher_Other", n[i]);
            start();
            Host.pass(0);
            option(1).performClick();
            result("Ooops!..You won", "0 RS", 0, 0);
            assertTrue(n[i], Host.logged("Analytics", "event QuestionAd_" + n[i + 1]));
        }
        // A load failure without an error code is recorded too.
        Field f = MainActivity.class.getDeclaredField("interstitialListener");
        // The listener field is private, so reflection reaches it to call the failure callback
        // with a null error.
        f.setAccessible(true);
        ((InterstitialListener) f.get(a)).didFailToLoadInterstitial("Default", null);
        assertTrue(Host.logged("Analytics", "event QuestionAd_didFailToLoadInterstitial"));
    }
}
