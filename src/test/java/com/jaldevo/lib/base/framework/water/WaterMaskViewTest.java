/*
 * Builds a WaterMaskView directly, with a stored user and a location, and feeds it one template
 * item of each kind. It then compares the visible texts, line by line, with what each kind should
 * show.
 */
package com.jaldevo.lib.base.framework.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.jaldevo.lib.base.framework.water.data.WaterItem;
import com.jaldevo.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The mask's rows: what each kind of template item shows. */
@RunWith(RobolectricTestRunner.class)
public class WaterMaskViewTest {

    @Test
    public void rowsPerItemKind() throws Exception {
        Host.installProviders();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("sp_zqtong", 0).edit()
                .putString("userInfo", "{\"id\":\"u200\",\"realname\":\"李工\",\"projectId\":\"p1\"}").commit();
        // An item with empty content and customFlag set is expected to show as a choice prompt.
        WaterItem picker = new WaterItem("阶段", "", 0, true);
        picker.setCustomFlag(true);
        // The fourth constructor argument is false here, and the expected rows omit this item
        // entirely.
        WaterItem hidden = new WaterItem("备注", "不显示", 0, false);
        WaterMaskView mask = new WaterMaskView(app);
        mask.setLocationView("杭州市西湖区", "120.1,30.2");
        mask.setMaskContent(0, Arrays.asList(new WaterItem("标题", "日常巡检", 4, true),
                new WaterItem("巡检人", "", 0, true), picker, hidden,
                new WaterItem("昵称", "", 8, true), new WaterItem("手机型号", "", 9, true),
                new WaterItem("地点", "", 2, true), new WaterItem("经纬度", "", 7, true),
                new WaterItem("时间", "", 3, true)));
        // texts() writes one line per visible TextView, so the split gives one entry per shown
        // text, including the empty first one.
        String[] rows = WaterTemplateTest.texts(mask).split("\n");
        // a title shows its text alone; text items ask for input, pickers for a choice; a hidden item is left out
        assertEquals(Arrays.asList("", "日常巡检", "巡检人：", "请输入", "阶段：", "请选择", "昵称：", "李工",
                "手机型号：", Build.BRAND, "地点：", "杭州市西湖区", "经纬度：", "120.1,30.2", "时间："),
                Arrays.asList(rows).subList(0, 15));
        // a custom template's time shows the weekday
        assertTrue(rows[15], rows[15].matches("\\d{4}-\\d{2}-\\d{2} \\S+ \\d{2}:\\d{2}"));
    }
}
