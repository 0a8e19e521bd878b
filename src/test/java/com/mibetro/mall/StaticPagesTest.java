/*
 * Opens each static screen without extras and checks its title and the start of its body. For the
 * rules page it checks the HTML handed to the WebView, and for the message list it waits for the
 * loading to end. The last test taps one day cell of the sign-in calendar and expects a toast with
 * that day's date.
 */
package com.mibetro.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mibetro.R;
import com.mibetro.activity.AboutUsActivity;
import com.mibetro.activity.MyMessageActivity;
import com.mibetro.activity.NoticeActivity;
import com.mibetro.activity.ServiceAgreementActivity;
import com.mibetro.activity.SignInActivity;
import com.mibetro.activity.TicketRuleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StaticPagesTest extends MallTestBase {

    /**
     * Reads the text of the TextView with the given id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the screen with no intent extras and runs it through setup.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void eachStaticPageShowsItsText() {
        AboutUsActivity about = open(AboutUsActivity.class);
        assertEquals("关于我们", text(about, R.id.tv_title_bar));
        // Only the opening of each long text is compared.
        assertTrue(text(about, R.id.tv_about).startsWith("本应用是一个幽默社区"));
        NoticeActivity notice = open(NoticeActivity.class);
        assertEquals("公告", text(notice, R.id.tv_title_bar));
        assertTrue(text(notice, R.id.tv_notice).startsWith("欢迎来到段子社区"));

        ServiceAgreementActivity agreement = open(ServiceAgreementActivity.class);
        assertEquals("服务协议", text(agreement, R.id.tv_title_bar));
        assertTrue(text(agreement, R.id.tv_service).startsWith("欢迎使用本应用。"));

        TicketRuleActivity rule = open(TicketRuleActivity.class);
        assertEquals("积分规则", text(rule, R.id.tv_title_bar));
        // The Robolectric shadow records the last loadDataWithBaseURL call, and data is the HTML
        // string that was passed.
        String html = shadowOf((WebView) rule.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h2 class=\"title\">饭票规则</h2>") && html.contains("<h2 class=\"title\">违规情况</h2>"));

        MyMessageActivity messages = open(MyMessageActivity.class);
        assertEquals("我的消息", text(messages, R.id.tv_title_bar));
        // Passes once the progress bar is GONE; no message content is checked.
        waitUntil(() -> messages.findViewById(R.id.load_progress_bar).getVisibility() == View.GONE);
    }

    @Test
    public void signInCalendarShowsItsDateAndATappedDay() {
        SignInActivity signIn = open(SignInActivity.class);
        assertEquals("签到记录", text(signIn, R.id.tv_title_bar));
        assertEquals("2015年01月01日", text(signIn, R.id.calendarCenter));
        View calendar = signIn.findViewById(R.id.calendar);
        // January 2015 starts on a Thursday: row 1 is the week names, the 15th is in row 3, column 4
        float x = calendar.getWidth() / 7f * 4.5f, y = calendar.getHeight() / 7f * 3.5f;
        // The x and y above are cell centres: for a 700-pixel-wide calendar, x = 100 × 4.5 = 450,
        // the middle of the cell from 400 to 500.
        long t = SystemClock.uptimeMillis();
        // A DOWN followed by an UP at the same point makes a tap. The toast checked next carries
        // the tapped date as yyyy-MM-dd.
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("2015-01-15", ShadowToast.getTextOfLatestToast());
    }
}
