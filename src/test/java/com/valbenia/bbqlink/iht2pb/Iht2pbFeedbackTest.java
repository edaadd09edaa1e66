/*
 * Runs the feedback form from the thermometer settings against a local FeedbackServer. It submits
 * with each required field missing in turn, then with a bad email, and checks the error shown each
 * time and that nothing was sent. A valid form must close the screen and deliver one JSON body.
 */
package com.valbenia.bbqlink.iht2pb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.host.FeedbackServer;
import com.valbenia.bbqlink.iht2pb.activity.activity.Iht2pbSettingActivity;
import com.valbenia.bbqlink.iht2pb.activity.activity.SupportActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feedback from the app settings: the form's checks, then the support server receives it. */
@RunWith(RobolectricTestRunner.class)
public class Iht2pbFeedbackTest {

  @Rule
  public final Iht2pbRun run = new Iht2pbRun();

  /**
   * Sets the field's text directly on the top screen before the next Submit.
   */
  private void fill(int id, String text) {
    ((TextView) run.screens.top().findViewById(id)).setText(text);
  }

  @Test
  public void formChecksThenSent() throws Exception {
    try (FeedbackServer server = new FeedbackServer()) {
      SupportActivity.setFeedbackUrl(server.url());
      run.start();
      run.tap(R.id.ipt_main_devSet);
      run.tap(R.id.iht_2pb_set_appSet);
      run.tap(R.id.appSet_user_feedback);
      // Each Submit stops at the first failing check: product, then problem, then email, then
      // email format.
      run.tap("Submit");
      assertTrue(run.shows().contains("[Product *] [Please enter the product]"));
      fill(R.id.et_feedback_product, "IHT-2PB");
      run.tap("Submit");
      assertTrue(run.shows().contains("[Problem *] [Please describe the problem]"));
      fill(R.id.et_feedback_problem, "Probe 2 reads low");
      run.tap("Submit");
      assertTrue(run.shows().contains("[Email *] [Please enter your email address]"));
      fill(R.id.et_feedback_email, "cook@");
      run.tap("Submit");
      assertTrue(run.shows().contains("[cook@] [Please enter a valid email address]"));
      assertEquals(0, server.received.size());

      fill(R.id.et_feedback_email, "cook@example.com");
      run.tap("Submit");
      // Polls up to 200 times, about two seconds of real time, until the form screen closes.
      for (int i = 0; i < 200 && run.screens.top() instanceof SupportActivity; i++) {
        Thread.sleep(10); // the request goes over the loopback in real time
        run.run(0.1);
      }
      assertEquals(Iht2pbSettingActivity.class, run.screens.top().getClass());
      assertTrue(run.shows().endsWith("[toast] Thank you, your feedback was sent"));
      assertEquals(1, server.received.size());
      assertTrue(server.received.get(0).contains(
          "\"productType\":\"IHT-2PB\",\"order\":\"\",\"shopPing\":\"\",\"problem\":\"Probe 2 reads low\","
              + "\"email\":\"cook@example.com\",\"sendEmail\":\"support@feedback.example\""));
    }
  }
}
