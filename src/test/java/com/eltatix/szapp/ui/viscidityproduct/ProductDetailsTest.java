package com.eltatix.szapp.ui.viscidityproduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.eltatix.szapp.LocalHost;
import com.eltatix.szapp.R;
import com.eltatix.szapp.util.UIHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    @Before
    public void pointAtThisMachine() {
        LocalHost.pointAt(LocalHost.closedPort());
    }

    /** The button under the product pulls up its web detail page. */
    @Test
    public void buttonOpensTheWebDetail() {
        ProductDetails details = Robolectric.buildActivity(ProductDetails_.class,
                ProductDetails_.intent(RuntimeEnvironment.getApplication()).productId(2046L).get()).setup().get();
        ViewGroup pages = (ViewGroup) ((ViewGroup) details.findViewById(R.id.expanded_menu)).getChildAt(0);
        WebView detailPage = (WebView) pages.getChildAt(1);
        assertNull(shadowOf(detailPage).getLastLoadedUrl());

        details.findViewById(R.id.fab).performClick();

        assertEquals(UIHelper.getProductDetailUrl(details) + "2046/detail", shadowOf(detailPage).getLastLoadedUrl());
    }
}
