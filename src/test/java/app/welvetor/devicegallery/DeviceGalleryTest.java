/*
 * Each test starts the maker activity, waits for its view model to load the device config, inserts
 * an extra brand at the front of the first category, and opens the device gallery from the maker's
 * toolbar menu. Helpers then find the fragments through the activity's fragment manager. These are
 * the gallery with its category tabs, per-category pager pages and brand strip, each page's grid
 * of brand headers and devices, and the variants screen. Choices are checked through the shared
 * view model and the maker toolbar's subtitle. idle() advances the main looper 500 ms so
 * transactions and layouts finish before each check.
 */
package app.welvetor.devicegallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support.JsonHelper;
import app.welvetor.R;
import app.welvetor.devicegallery.DeviceGalleryModel.Device;
import app.welvetor.devicegallery.DeviceGalleryModel.DeviceBrand;
import app.welvetor.devicegallery.DeviceGalleryModel.DeviceCategory;
import app.welvetor.welvetor.DeviceArtViewModel;
import app.welvetor.welvetor.WelveTorActivity;
import app.welvetor.welvetor.WelveTorFragment;

import gallery.Groupable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The device gallery's jobs, through the fragments as WelveTorActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceGalleryTest {

    private ActivityController<WelveTorActivity> controller;
    private DeviceArtViewModel model;

    @Before
    public void openGallery() throws Exception {
        controller = Robolectric.buildActivity(WelveTorActivity.class).setup();
        model = WelveTorActivity.obtainViewModel(controller.get());
        // Polls up to 300 times, 10 ms apart with the looper idled between, for the config to
        // arrive. categories() would throw on a null config.
        for (int i = 0; i < 300 && model.configLiveData.getValue() == null; i++) { Thread.sleep(10); idle(); }
        // A first brand with six devices ahead of the shipped ones, so the page has rows and the
        // last brand starts off screen.
        StringBuilder devices = new StringBuilder();
        // Six devices, all using the same frame asset and sizes, with ids x1 to x6.
        for (int i = 1; i <= 6; i++) {
            devices.append(i > 1 ? "," : "").append("{id:'x").append(i).append("',name:'X ").append(i)
                    .append("',colorName:'Red',brandName:'Extra',port:{deviceUrl:'file:///android_asset/device_art/pixel_4_black.png',")
                    .append("size:[300,630],screenSize:[280,570],screenPos:[10,30]}}");
        }
        // Added to the loaded config's list before the gallery opens, so every screen built
        // afterwards includes it. Six devices fill three grid rows of two, which pushes later
        // brands further down.
        categories().get(0).getBrands().add(0, JsonHelper.getInstance().gson.fromJson(
                "{id:'extra',name:'Extra',categoryId:'" + categories().get(0).getId() + "',devices:[" + devices + "]}", DeviceBrand.class));
        // Triggers the menu item as a tap would, which opens the gallery over the maker.
        maker().binding.toolbar.getMenu().performIdentifierAction(R.id.dest_device_gallery, 0);
        idle();
    }

    @Test
    public void browseShowsCategoryTabsAndBrandGroups() {
        DeviceCategory category = categories().get(0);
        assertEquals(categories().size(), gallery().binding.tabs.getTabCount());
        assertEquals(category.getName(), gallery().binding.tabs.getTabAt(0).getText().toString());
        assertEquals(category.getBrands().size(), gallery().brandAdapter.getItemCount());
        DeviceListFragment page = page(category.getId());
        List<Groupable> items = page.adapter.getCurrentList();
        GridLayoutManager manager = (GridLayoutManager) page.binding.list.getLayoutManager();
        // Walks the list in config order. Each brand header spans both grid columns, each of its
        // devices takes one column, and nothing else follows the last brand.
        int i = 0;
        for (DeviceBrand brand : category.getBrands()) {
            assertEquals(brand.getId(), items.get(i).getId());
            assertEquals(2, manager.getSpanSizeLookup().getSpanSize(i++));
            for (Device device : brand.getDevices()) {
                assertEquals(device, items.get(i));
                assertEquals(1, manager.getSpanSizeLookup().getSpanSize(i++));
            }
        }
        assertEquals(i, items.size());
        // The two cells of a brand's first row split the spacing between them.
        View first = manager.findViewByPosition(1), second = manager.findViewByPosition(2);
        // The left cell gets no left decoration, the right cell a positive one, and both sit on
        // the same row.
        assertEquals(0, manager.getLeftDecorationWidth(first));
        assertTrue(manager.getLeftDecorationWidth(second) > 0);
        assertEquals(manager.getDecoratedTop(first), manager.getDecoratedTop(second));
    }

    @Test
    public void tappingABrandScrollsItsPageToIt() {
        DeviceCategory category = categories().get(0);
        DeviceListFragment page = page(category.getId());
        // The last brand's index in the strip equals its index in the category's brand list.
        int brand = category.getBrands().size() - 1;
        int header = indexOfGroup(page, category.getBrands().get(brand).getId());
        // The header starts off screen, so no view holder is bound for it yet.
        assertNull(page.binding.list.findViewHolderForAdapterPosition(header));
        RecyclerView strip = gallery().binding.list;
        // The strip is scrolled first so the brand's view holder exists to click.
        strip.scrollToPosition(brand);
        idle();
        strip.findViewHolderForAdapterPosition(brand).itemView.performClick();
        // Three seconds of looper time let the page's scroll run to the header.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(page.binding.list.findViewHolderForAdapterPosition(header));
    }

    @Test
    public void pickingADeviceFramesItOnTheMaker() {
        DeviceListFragment page = page(categories().get(0).getId());
        List<Groupable> items = page.adapter.getCurrentList();
        int index = items.size() - 1;
        while (items.get(index).isGroup() || ((Device) items.get(index)).hasVariants()) index--;
        Device device = (Device) items.get(index);
        click(page.binding.list, index);
        assertEquals(device, model.deviceLiveData.getValue());
        assertOnMaker(device);
    }

    @Test
    public void pickingAVariantFramesItOnTheMaker() {
        Device device = openVariants();
        DeviceVariantsFragment variants = variants();
        List<Device> expected = new ArrayList<>(device.getVariants());
        expected.add(0, device);
        // The variants screen lists the device itself first, then its variants, so position 1 is
        // the first variant.
        assertEquals(expected, variants.adapter.getCurrentList());
        assertEquals(device.getName(), variants.binding.toolbar.getTitle().toString());
        click(variants.binding.list, 1);
        assertEquals(device.getVariants().get(0), model.deviceLiveData.getValue());
        assertOnMaker(device.getVariants().get(0));
    }

    @Test
    public void backLeavesEachScreen() {
        openVariants();
        clickNavigation(variants().binding.toolbar);
        // Up on the variants screen pops one entry, leaving the gallery on the stack; Up on the
        // gallery empties the stack back to the maker.
        assertEquals(1, fragments().getBackStackEntryCount());
        assertNull(variants());
        clickNavigation(gallery().binding.toolbar);
        assertEquals(0, fragments().getBackStackEntryCount());
    }

    @Test
    public void selectedCategoryIsKeptAcrossRecreation() {
        int last = categories().size() - 1;
        // Needs at least two categories, so the kept page is not just the default first one.
        assertTrue(last > 0);
        gallery().binding.pager.setCurrentItem(last, false);
        idle();
        controller.recreate();
        idle();
        // After recreation, the pager and the brand strip both come back on the last category.
        assertEquals(last, gallery().binding.pager.getCurrentItem());
        assertEquals(categories().get(last).getBrands().size(), gallery().brandAdapter.getItemCount());
    }

    /** Opens the variants screen of the first device with variants, through its category tab. */
    private Device openVariants() {
        for (int c = 0; c < categories().size(); c++) {
            // Switches to the category without animation, so its page fragment exists to search.
            gallery().binding.pager.setCurrentItem(c, false);
            idle();
            DeviceListFragment page = page(categories().get(c).getId());
            List<Groupable> items = page.adapter.getCurrentList();
            for (int i = 0; i < items.size(); i++) {
                if (!items.get(i).isGroup() && ((Device) items.get(i)).hasVariants()) {
                    click(page.binding.list, i);
                    assertNotNull(variants());
                    return (Device) items.get(i);
                }
            }
        }
        // Fails the test when no category has a device with variants.
        throw new AssertionError("no device with variants in the config");
    }

    private void assertOnMaker(Device device) {
        // An empty back stack means every gallery screen has been left. The brand may be missing
        // from the subtitle only when the device name already contains it.
        assertEquals(0, fragments().getBackStackEntryCount());
        String subtitle = String.valueOf(maker().binding.toolbar.getSubtitle());
        assertTrue(subtitle, subtitle.contains(device.getName()));
        assertTrue(subtitle, subtitle.contains(device.getBrandName()) || device.getName().contains(device.getBrandName()));
        assertTrue(subtitle, subtitle.contains(device.getColorName()));
    }

    private static int indexOfGroup(DeviceListFragment page, String brandId) {
        List<Groupable> items = page.adapter.getCurrentList();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isGroup() && brandId.equals(items.get(i).getId())) return i;
        }
        // Returns -1 when no header has that brand id.
        return -1;
    }

    private static void click(RecyclerView list, int position) {
        // Scrolls first so the position has a bound view holder to click.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void clickNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private List<DeviceCategory> categories() {
        // Reads the live config, which is null until it has loaded.
        return model.configLiveData.getValue().getCategories();
    }

    private FragmentManager fragments() {
        return controller.get().getSupportFragmentManager();
    }

    private WelveTorFragment maker() {
        // Found by type, since it is not looked up by tag. Returns null when no maker fragment is
        // attached.
        for (Fragment f : fragments().getFragments()) if (f instanceof WelveTorFragment) return (WelveTorFragment) f;
        return null;
    }

    private DeviceGalleryFragment gallery() {
        return (DeviceGalleryFragment) fragments().findFragmentByTag(DeviceGalleryFragment.class.getName());
    }

    private DeviceVariantsFragment variants() {
        return (DeviceVariantsFragment) fragments().findFragmentByTag(DeviceVariantsFragment.class.getName());
    }

    private DeviceListFragment page(String categoryId) {
        // Returns null when the pager has not yet created that category's page.
        for (Fragment f : gallery().getChildFragmentManager().getFragments()) {
            if (f instanceof DeviceListFragment && categoryId.equals(((DeviceListFragment) f).categoryId)) return (DeviceListFragment) f;
        }
        return null;
    }
}
