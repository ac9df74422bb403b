package com.eltatix.szapp.ui.viscidityproduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.Browsed;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Product detail and follow, through ProductDetails against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    /** A guest opens a product, pulls up its web detail page, and the view is kept on the phone. */
    @Test
    public void showsTheProductAndPullsUpItsDetailPage() {
        ProductDetails details = open(1);
        assertEquals("纯棉圆领T恤", text(details, R.id.tv_product_detail_name));
        assertEquals("￥59.0", text(details, R.id.tv_product_detail_price));
        assertEquals("￥99.0", text(details, R.id.tv_product_detail_original_price));
        assertEquals(3, ((ViewPager) details.findViewById(R.id.photoView)).getAdapter().getCount());
        assertNotNull(Browsed.findByProductId(1));

        ViewGroup pages = (ViewGroup) ((ViewGroup) details.findViewById(R.id.expanded_menu)).getChildAt(0);
        WebView detailPage = (WebView) pages.getChildAt(1);
        assertNull(shadowOf(detailPage).getLastLoadedUrl());
        details.findViewById(R.id.fab).performClick();

        String url = shadowOf(detailPage).getLastLoadedUrl();
        assertEquals(server.backend().url() + "/mobile/product/1/detail", url);
        assertTrue(server.fetch(url).contains("<th>材质</th><td>棉</td>"));
    }

    /** A member follows a product; the server keeps it, so the product shows it when opened again. */
    @Test
    public void followsAndUnfollowsAProduct() {
        server.logIn();
        ProductDetails details = open(1);
        assertEquals("关注", text(details, R.id.item_3));
        details.findViewById(R.id.item_3).performClick();
        server.settle();
        assertEquals("已关注", text(details, R.id.item_3));

        ProductDetails again = open(1);
        assertEquals("已关注", text(again, R.id.item_3));
        again.findViewById(R.id.item_3).performClick();
        server.settle();
        assertEquals("关注", text(again, R.id.item_3));
        assertTrue(server.backend().rows("productAttentions", f -> f.get("productId").getAsLong() == 1).isEmpty());
    }

    /** Share tapped while the product is still on its way (the server, held, has not answered): nothing happens, and the product shows once it comes. */
    @Test
    public void shareBeforeTheProductHasLoaded() {
        ProductDetails details;
        synchronized (server.backend()) {   // the server answers each call under this lock
            details = Robolectric.buildActivity(ProductDetails_.class, ProductDetails_.intent(
                    RuntimeEnvironment.getApplication()).productId(1).get()).setup().get();
            details.findViewById(R.id.item_2).performClick();
        }
        server.settle();
        assertEquals("纯棉圆领T恤", text(details, R.id.tv_product_detail_name));
    }

    /** A product the server no longer has: the screen says so and closes. */
    @Test
    public void closesOnAProductTheServerDoesNotHave() {
        ProductDetails details = open(999);
        assertEquals("商品不存在，可能已被删除！", ShadowToast.getTextOfLatestToast());
        assertTrue(details.isFinishing());
    }

    private static ProductDetails open(long productId) {
        ProductDetails details = Robolectric.buildActivity(ProductDetails_.class, ProductDetails_.intent(
                RuntimeEnvironment.getApplication()).productId(productId).get()).setup().get();
        server.settle();
        return details;
    }

    private static String text(ProductDetails details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }
}
