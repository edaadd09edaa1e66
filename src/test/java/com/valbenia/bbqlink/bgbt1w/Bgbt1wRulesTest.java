/*
 * Checks the rules under the BG-BT1W screens without the UI: how BBQ1wModel decodes a probe's hex
 * payload into food, stove and battery, when BBQ1wPresenter.checkAlert reports a probe as
 * alerting, and how BBQ1wChartModel writes a day's CSV in ℃ or ℉. Each test first sets up the
 * shared device singleton with the single probe A through probe().
 */
package com.valbenia.bbqlink.bgbt1w;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.valbenia.bbqlink.bgbt1w.bean.Bbq1wHistoryBean;
import com.valbenia.bbqlink.bgbt1w.bean.BbqBt1wBean;
import com.valbenia.bbqlink.bgbt1w.bean.ProbeBean;
import com.valbenia.bbqlink.bgbt1w.model.BBQ1wChartModel;
import com.valbenia.bbqlink.bgbt1w.model.BBQ1wModel;
import com.valbenia.bbqlink.bgbt1w.presenter.BBQ1wPresenter;
import com.valbenia.bbqlink.bgbt1w.view.BBQ1wView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the BG-BT1W jobs rest on: the probe's payload, the alert decision, ℃/℉. */
@RunWith(RobolectricTestRunner.class)
public class Bgbt1wRulesTest {

  static final String A = "C0:00:00:00:00:01";

  /**
   * This resets the device singleton to one probe, A, in ℃, and returns the ProbeBean the code
   * under test will update.
   */
  ProbeBean probe() {
    BbqBt1wBean.getDeviceBean().setDeviceInfo("BG-BT1W", 1, "℃", Arrays.asList(A));
    return BbqBt1wBean.getDeviceBean().getProbeBeans().get(A);
  }

  @Test
  public void payloadIsFoodStoveAndMillivoltsLittleEndian() {
    ProbeBean probe = probe();
    BBQ1wModel model = new BBQ1wModel(null, null);
    // Each pair of hex digits is one byte, read low byte first: 1900 is 25, 6E00 is 110, and E40C
    // is 3300 millivolts, which the test expects as 100% battery.
    model.parseBleData(A, "19006E00E40C");
    assertEquals(Arrays.asList(25, 110, 100),
        Arrays.asList(probe.getFoodTemp(), probe.getStoveTemp(), probe.getBattery()));
    // F6FF read as signed is -10 and 2C01 is 300. 3906 is 1593 millivolts, expected as 49.
    model.parseBleData(A, "F6FF2C01390600"); // signed temperatures, battery rounded up
    assertEquals(Arrays.asList(-10, 300, 49),
        Arrays.asList(probe.getFoodTemp(), probe.getStoveTemp(), probe.getBattery()));
  }

  @Test
  public void alertWhenConnectedFoodReachesTheTargetInCelsius() {
    List<List<ProbeBean>> shown = new ArrayList<>();
    // A proxy stands in for the view and records each list passed to showAlertDialog. The last
    // list holds the probes checkAlert found alerting.
    BBQ1wView view = (BBQ1wView) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {BBQ1wView.class}, (p, m, args) -> {
          if (m.getName().equals("showAlertDialog")) {
            shown.add((List<ProbeBean>) args[0]);
          }
          return null;
        });
    Activity activity = Robolectric.buildActivity(Activity.class).get();
    BBQ1wPresenter presenter = new BBQ1wPresenter(activity, view);
    ProbeBean probe = probe();
    // Status 2 is the connected state this test needs. The targets are stored in ℉ while the
    // device unit is ℃.
    probe.setBleStatus(2);
    probe.setMode(1);
    probe.setHighTemp(140); // 60 ℃
    probe.setLowTemp(100); // 38 ℃
    // In mode 1 the 60 ℃ high alone counts, so 59 is quiet and 60 alerts. In mode 2, 60 or above
    // alerts, and so does 38 or below, but not 39. Mode 0 never alerts.
    int[][] cases = { // mode, food ℃, alert (1) or not (0)
        {1, 59, 0}, {1, 60, 1}, {2, 60, 1}, {2, 39, 0}, {2, 38, 1}, {0, 99, 0}};
    for (int[] c : cases) {
      probe.setMode(c[0]);
      probe.setFoodTemp(c[1]);
      presenter.checkAlert();
      assertEquals(Arrays.toString(c), c[2], shown.get(shown.size() - 1).size());
    }
    probe.setMode(1);
    probe.setBleStatus(0); // an offline probe never alerts
    presenter.checkAlert();
    assertEquals(0, shown.get(shown.size() - 1).size());
  }

  @Test
  public void csvDayIsInTheDisplayUnit() throws Exception {
    Bbq1wHistoryBean sample = new Bbq1wHistoryBean();
    sample.setFoodTemp(100);
    sample.setStoveTemp(-40);
    Activity activity = Robolectric.buildActivity(Activity.class).get();
    BBQ1wChartModel model = new BBQ1wChartModel(activity, null);
    // 100 ℃ is 212 ℉. -40 is the same in both units, so it shows that only the unit letter
    // changes.
    String f = model.shareExcel(activity, Arrays.asList(sample), "℉");
    assertEquals("\t212.0\t-40.0\tF\n", row(f));
    Files.delete(Paths.get(f)); // the file shared is deleted when the share returns
    String c = model.shareExcel(activity, Arrays.asList(sample), "℃");
    assertEquals("\t100.0\t-40.0\tC\n", row(c));
  }

  static String row(String path) throws Exception {
    String csv = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_16);
    // This skips the header line and the 20 characters after it, leaving the values of the single
    // data row.
    return csv.substring(csv.indexOf("\n") + 20);
  }
}
