/*
 * Loads explore themes from the server and lets the user draw once or many times with the prop
 * each theme uses, or buy that prop when too few are held. ThemeListTask fills responseJson,
 * themeList and userPropList, then calls selectTheme(0). selectTheme copies the chosen theme's
 * ids, prop count and two products into fields, and exploreTheme reads those fields to either run
 * ExecExploreTask or open a cash or gold confirm popup. Every task returns null unless the
 * server's code is "0", and updates the shared prop state on the UI thread. onResume checks an
 * order record that WxPayTask stores in SharedPreferences before it hands off to the WX API.
 */
package com.cydatra.jwz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.AppViewUtils;
import app.handlers.ExploreFirstWindowClickListener;
import app.handlers.ExploreSecondWindowClickListener;
import app.handlers.ExploreTabFiveListener;
import app.handlers.ExploreTabOneClickListener;
import app.handlers.ExploreTabOneListener;
import app.handlers.ExploreTabTwoClickListener;
import app.handlers.ExploreTabZeroClickListener;
import app.handlers.ExploreWebLinkListener;
import app.handlers.PopupDismissListener;
import app.handlers.ProductPayClickListener;
import app.handlers.ProductTradeClickListener;
import app.helper.AppContextHolder;
import app.helper.LoginManager;
import app.helper.Networking;
import app.helper.ResourceImageGetter;
import app.ui.popup.PayCashConfirmPopup;
import app.ui.popup.PayGoldConfirmPopup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class ExploreActivity extends Activity {

    public static final int INIT_FLAG = 0x0;

    /**
     * Shared by ExecExploreTask, CheckOrderTask, GoldTradeTask and WxPayTask, each of which shows
     * it before its request and dismisses it afterwards. It is created lazily through
     * initProgressDialog, and that method never replaces an existing dialog.
     */
    public ProgressDialog progressDialog;

    /**
     * Holds the results popup for the last draw. ExecExploreTask builds a new one for each result
     * it shows, and onKeyDown dismisses it on back.
     */
    public PopupWindow propPopup;
    /**
     * The cash and gold confirm popups are created on first use in exploreTheme and reused after
     * that, with their title, text and click listeners rebound on each use.
     */
    public PayCashConfirmPopup payPopup;
    public PayGoldConfirmPopup coinPopup;


    /**
     * Set only when ThemeListTask succeeds, and left unchanged when the request or parse fails.
     */
    public JsonObject responseJson;
    /**
     * Holds at most three themes, in rarity order 3, 2, 1, and one entry per rarity. The list
     * index is what selectTheme receives.
     */
    public ArrayList<JsonElement> themeList;
    /**
     * Stays null until the theme list loads. Its entries carry propID and propCount, and
     * updateUserPropCount rewrites those counts in place so that later theme switches and gold
     * lookups see current numbers.
     */
    public JsonArray userPropList = null;

    /**
     * -1 means no theme is selected yet, which lets the first selectTheme(0) get past the
     * same-index early return.
     */
    public int selectedIndex = -1;
    public JsonElement selectedTheme = null;
    public String themeId = "";
    public String themePropId = "";
    /**
     * How many of the selected theme's prop the user holds. exploreTheme compares it with the
     * requested draw count.
     */
    public int propCount = 0;

    /**
     * Elements 0 and 1 of the selected theme's themeExecProduct array. They stay null until a
     * theme is selected, and exploreTheme then returns without action.
     */
    public JsonElement execOnceProduct;
    public JsonElement execManyProduct;

    public ImageView userPropIcon;
    public TextView userPropCount;
    public AppCompatImageView themePoster;

    public TextView exploreOnceButton;
    public TextView exploreManyButton;
    public TextView onceCostText;
    public TextView manyCostText;

    public TextView ruleLinkText;
    /**
     * Filled from data.exploreThemeInfo. Both stay empty when that block is missing.
     */
    public String ruleInfoText = "";
    public String ruleInfoUrl = "";

    /**
     * Looked up only after the theme list loads, and only for as many themes as exist, so unused
     * buttons stay null.
     */
    public TextView exploreButtonOne;
    public TextView exploreButtonTwo;
    public TextView exploreButtonThree;

    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app id given here to createWXAPI and registerApp is the same one WxPayTask puts in
        // PayReq.appId.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");

        setContentView(R.layout.activity_explore);

        userPropIcon = findViewById(R.id.userPropIcon);
        userPropCount = findViewById(R.id.userPropCount);

        themePoster = findViewById(R.id.exploreThemePoster);

        exploreOnceButton = findViewById(R.id.exploreOnceButton);
        exploreManyButton = findViewById(R.id.exploreManyButton);
        // Each button's listener gets this activity. The once button and the many button get
        // different listener classes, which drive exploreTheme with different counts.
        exploreOnceButton.setOnClickListener(new ExploreTabOneListener(this));
        exploreManyButton.setOnClickListener(new ExploreTabFiveListener(this));

        ImageView onceCoinIcon = findViewById(R.id.exploreOnceCoinIcon);
        onceCostText = findViewById(R.id.exploreOnceCoinNum);

        ImageView manyCoinIcon = findViewById(R.id.exploreManyCoinIcon);
        manyCostText = findViewById(R.id.exploreManyCoinNum);

        ruleLinkText = findViewById(R.id.bottomUrlLink);

        // The dialog is created here but not shown. ThemeListTask's onPreExecute does not show it
        // either, so the first load runs without it, and the dismiss in its onPostExecute only
        // acts if another task left the dialog showing.
        initProgressDialog();
        new ThemeListTask().execute();
    }


    @Override
    public void onResume() {
        super.onResume();
        // 根据用户ID尝试查找本地存储的订单信息
        String userIdString = LoginManager.getInstance(this).getUserId();
        String orderPrepayId = AppContextHolder.getInstance(this).appContext
                .getSharedPreferences("pay_manager_order_info_key" + userIdString, 0)
                .getString("pay_order_key_prepay_id", "");
        String payStatus = AppContextHolder.getInstance(this).appContext
                .getSharedPreferences("pay_manager_order_info_key" + userIdString, 0)
                .getString("pay_order_key_pay_status", "");
        // Continues only when a user id exists, a prepay id was stored and the stored status is
        // exactly "pay_status_success". A record still holding the "pay_status_prepare" value that
        // WxPayTask writes is left alone.
        if (!userIdString.equals("") && !orderPrepayId.equals("") && !payStatus.equals("") && payStatus.equals("pay_status_success")) {
            Log.i("jwjwxp", "pre pay success, looking the prop status");
            String orderIdString = AppContextHolder.getInstance(this).appContext
                    .getSharedPreferences("pay_manager_order_info_key" + userIdString, 0)
                    .getString("pay_order_key_order_id", "");
            // The prepay id is passed to the task as an argument, so the clear that follows cannot
            // affect the running check.
            new CheckOrderTask().execute(orderPrepayId);
            // 清空本地存储的订单信息
            SharedPreferences.Editor editor = AppContextHolder.getInstance(this).appContext
                    .getSharedPreferences("pay_manager_order_info_key" + userIdString, 0).edit();
            // Clearing the record here means a returning user triggers the check only once per
            // successful payment. apply() writes to disk asynchronously.
            editor.clear();
            editor.apply();
            // Closes the cash popup that started the purchase, if it exists, since the payment is
            // finished.
            if (payPopup != null) {
                payPopup.dismissPopup();
            }
        }
    }

    /**
     * Fetches the theme list once from onCreate, then builds themeList, binds up to three theme
     * buttons and the rule link, and selects the first theme.
     */
    public class ThemeListTask extends AsyncTask<String, Integer, JsonObject> {

        /**
         * Shows no progress dialog, unlike the other tasks.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JsonObject doInBackground(String... args) {
            // The response is a raw string, and Gson parsing below turns malformed text into a
            // logged exception and a null result.
            String result = Networking.signedGet(ExploreActivity.this, "/explore/themeList.php");
            JsonObject json = null;
            try {
                Log.i("jwjp", "return json gson");
                Gson gson = new Gson();
                json = gson.fromJson(result, JsonObject.class);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("jwjp", "return json Gson exception");
            }


            // As in the other tasks, any code other than "0" is turned into null, so onPostExecute
            // shows the error toast.
            if (json == null) {
                Log.i("jwjp", "return json null");
            } else {
                // A missing code field would throw here rather than produce null.
                Log.i("jwjp", json.get("code").getAsString());
                if (!json.get("code").getAsString().equals("0")) {
                    json = null;
                }
            }

            return json;
        }

        @Override
        protected void onPostExecute(JsonObject result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A null result covers network or parse failure and any non-"0" code, and all of them
            // lead to the same toast.
            if (result == null) {
                Toast.makeText(ExploreActivity.this, "[ECD4522]数据异常，请重试～", Toast.LENGTH_SHORT).show();
            } else {
                responseJson = result;

                // themeList is rebuilt from scratch, so a repeated load cannot keep stale entries.
                themeList = new ArrayList<JsonElement>();
                Log.i("jwjethm", responseJson.toString());
                JsonElement limitTheme = null;
                JsonElement superTheme = null;
                JsonElement normalTheme = null;
                // Keeps only the last theme of each rarity 3, 2 and 1, and ignores other values.
                // For rarities [1,3,2,3], limitTheme is index 3, superTheme is index 2 and
                // normalTheme is index 0, so themeList becomes [idx3, idx2, idx0].
                for (JsonElement theme : responseJson.get("data").getAsJsonObject().get("themeList").getAsJsonArray()) {
                    if (theme.getAsJsonObject().get("themeRarity").getAsString().equals("3")) {
                        limitTheme = theme;
                    }
                    if (theme.getAsJsonObject().get("themeRarity").getAsString().equals("2")) {
                        superTheme = theme;
                    }
                    if (theme.getAsJsonObject().get("themeRarity").getAsString().equals("1")) {
                        normalTheme = theme;
                    }
                }
                if (limitTheme != null) {
                    themeList.add(limitTheme);
                }
                if (superTheme != null) {
                    themeList.add(superTheme);
                }
                if (normalTheme != null) {
                    themeList.add(normalTheme);
                }
                // 获得用户拥有的相关道具信息
                userPropList = responseJson.get("data").getAsJsonObject().get("userPropList").getAsJsonArray();

                // 显示主题按钮
                if (themeList.size() > 0) {
                    // Button one always shows themeList[0], the highest rarity present. Buttons
                    // two and three are filled only if a second or third theme exists.
                    exploreButtonOne = findViewById(R.id.exploreButtonOne);
                    String themeName = themeList.get(0).getAsJsonObject().get("themeName").getAsString();
                    exploreButtonOne.setText(themeName);
                    // The background follows the theme's rarity: 3 is limit, 2 is super, and
                    // anything else falls through to normal.
                    int rarity = themeList.get(0).getAsJsonObject().get("themeRarity").getAsInt();
                    if (rarity == 3) {
                        exploreButtonOne.setBackgroundResource(R.drawable.bg_explore_theme_button_limit_256);
                    } else if (rarity == 2) {
                        exploreButtonOne.setBackgroundResource(R.drawable.bg_explore_theme_button_super_256);
                    } else {
                        exploreButtonOne.setBackgroundResource(R.drawable.bg_explore_theme_button_normal_256);
                    }
                    exploreButtonOne.setVisibility(View.VISIBLE);
                    exploreButtonOne.setOnClickListener(new ExploreTabZeroClickListener(ExploreActivity.this));

                    if (themeList.size() > 1) {
                        exploreButtonTwo = findViewById(R.id.exploreButtonTwo);
                        String themeName2 = themeList.get(1).getAsJsonObject().get("themeName").getAsString();
                        exploreButtonTwo.setText(themeName2);
                        int rarity2 = themeList.get(1).getAsJsonObject().get("themeRarity").getAsInt();
                        if (rarity2 == 3) {
                            exploreButtonTwo.setBackgroundResource(R.drawable.bg_explore_theme_button_limit_256);
                        } else if (rarity2 == 2) {
                            exploreButtonTwo.setBackgroundResource(R.drawable.bg_explore_theme_button_super_256);
                        } else {
                            exploreButtonTwo.setBackgroundResource(R.drawable.bg_explore_theme_button_normal_256);
                        }
                        exploreButtonTwo.setVisibility(View.VISIBLE);
                        exploreButtonTwo.setOnClickListener(new ExploreTabOneClickListener(ExploreActivity.this));
                    }
                    if (themeList.size() > 2) {
                        exploreButtonThree = findViewById(R.id.exploreButtonThree);
                        String themeName3 = themeList.get(2).getAsJsonObject().get("themeName").getAsString();
                        exploreButtonThree.setText(themeName3);
                        int rarity3 = themeList.get(2).getAsJsonObject().get("themeRarity").getAsInt();
                        if (rarity3 == 3) {
                            exploreButtonThree.setBackgroundResource(R.drawable.bg_explore_theme_button_limit_256);
                        } else if (rarity3 == 2) {
                            exploreButtonThree.setBackgroundResource(R.drawable.bg_explore_theme_button_super_256);
                        } else {
                            exploreButtonThree.setBackgroundResource(R.drawable.bg_explore_theme_button_normal_256);
                        }
                        exploreButtonThree.setVisibility(View.VISIBLE);
                        exploreButtonThree.setOnClickListener(new ExploreTabTwoClickListener(ExploreActivity.this));
                    }

                    // Kept in its own try so a missing rule block only skips the link. If
                    // ruleInfoShow parses but ruleInfoUrl is missing, ruleInfoText is already set
                    // but the link text is never updated.
                    try {
                        JsonObject themeExtraInfo = responseJson.get("data").getAsJsonObject().get("exploreThemeInfo").getAsJsonObject();
                        ruleInfoText = themeExtraInfo.get("ruleInfoShow").getAsString();
                        ruleInfoUrl = themeExtraInfo.get("ruleInfoUrl").getAsString();
                        ruleLinkText.setText(ruleInfoText);
                        ruleLinkText.setVisibility(View.VISIBLE);
                        ruleLinkText.setOnClickListener(new ExploreWebLinkListener(ExploreActivity.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Always selects index 0, the highest rarity, once the buttons are bound. This
                    // runs only when at least one theme was found.
                    selectTheme(0);

                    Log.i("jwjethm", "array list size > 0");
                }

            }
        }
    }

    /**
     * Requires themeList and userPropList to be loaded. Picking the index that is already selected
     * returns at once, so repeated taps neither reload the poster nor log event 402 again.
     */
    public final void selectTheme(int index) {
        if (selectedIndex == index) {
            return;
        }
        selectedIndex = index;
        selectedTheme = themeList.get(index);

        themeId = selectedTheme.getAsJsonObject().get("themeID").getAsString();
        themePropId = selectedTheme.getAsJsonObject().get("themePropUse").getAsString();
        // 找到当前主题所用道具在用户道具列表中的数量
        propCount = 0;
        // propCount has just been reset to 0, so a theme whose prop is absent from userPropList
        // shows 0. The first matching propID wins.
        for (JsonElement prop : userPropList) {
            if (prop.getAsJsonObject().get("propID").getAsString().equals(themePropId)) {
                propCount = prop.getAsJsonObject().get("propCount").getAsInt();
                break;
            }
        }

        // 展示道具相关
        updatePropIconAndCount(themePropId, propCount);

        // 展示主题海报
        String posterImage = selectedTheme.getAsJsonObject().get("themePosterUrl").getAsString();
        // Clears the previous theme's poster before the new URL is loaded.
        themePoster.setImageResource(0);
        AppViewUtils.loadImage(themePoster, posterImage);

        // 展示扭蛋按钮
        execOnceProduct = selectedTheme.getAsJsonObject().get("themeExecProduct").getAsJsonArray().get(0);
        String oneProductId = selectedTheme.getAsJsonObject().get("themeExecProduct").getAsJsonArray().get(0).getAsJsonObject().get("productID").getAsString();
        String exploreOneText = selectedTheme.getAsJsonObject().get("themeExecProduct").getAsJsonArray().get(0).getAsJsonObject().get("buttonName").getAsString();
        exploreOnceButton.setText(exploreOneText);

        int oncePayType = selectedTheme.getAsJsonObject().get("themeExecProduct").getAsJsonArray().get(0).getAsJsonObject().get("productPayType").getAsInt();

        // Builds an HTML cost line whose img src is handed to ResourceImageGetter at 30x30. For
        // example, a name of "A" and a count of "1" render as 必得 [icon] A*1.
        String costText1 = "必得 <img style=\"width:10px\" src=\"2131165331\"> " + selectedTheme.getAsJsonObject().get("themeExecProduct").getAsJsonArray().get(0).getAsJsonObject().get("execMustGetPropName").getAsString() +
                "*" + selectedTheme.getAsJsonObject().get("themeExecProduct").getAsJsonArray().get(0).getAsJsonObject().get("execMustGetPropCount").getAsString();
        Spanned costSpan = Html.fromHtml(costText1, new ResourceImageGetter(this,0,0,30,30), null);

        onceCostText.setText(costSpan);

        // Mirrors the once-product steps above, using element 1 for the many button.
        execManyProduct = selectedTheme.getAsJsonObject().get("themeExecProduct").getAsJsonArray().get(1);
        String fiveProductId = selectedTheme.getAsJsonObject().get("themeExecProduct").getAsJsonArray().get(1).getAsJsonObject().get("productID").getAsString();
        String exploreManyText = selectedTheme.getAsJsonObject().get("themeExecProduct").getAsJsonArray().get(1).getAsJsonObject().get("buttonName").getAsString();
        exploreManyButton.setText(exploreManyText);

        int manyPayType = selectedTheme.getAsJsonObject().get("themeExecProduct").getAsJsonArray().get(1).getAsJsonObject().get("productPayType").getAsInt();

        String costText2 = "必得 <img style=\"width:10px\" src=\"2131165331\"> " + selectedTheme.getAsJsonObject().get("themeExecProduct").getAsJsonArray().get(1).getAsJsonObject().get("execMustGetPropName").getAsString() +
                "*" + selectedTheme.getAsJsonObject().get("themeExecProduct").getAsJsonArray().get(1).getAsJsonObject().get("execMustGetPropCount").getAsString();
        Spanned costSpan2 = Html.fromHtml(costText2, new ResourceImageGetter(this,0,0,30,30), null);

        manyCostText.setText(costSpan2);

        // Logs event 402 with the selected theme id.
        AppViewUtils.logExploreEvent(this, 402, new String[]{themeId});
    }

    /**
     * count is the number of draws requested. Any count other than 1 uses the many product and the
     * count_type_many type. Logs event 403 before anything else, including when the call ends in a
     * purchase popup.
     */
    public final void exploreTheme(int count) {
        AppViewUtils.logExploreEvent(this, 403, new String[]{themeId, "" + count});

        // 当前道具数量不足够
        if (!(propCount >= count)) {

            // The purchase path runs when propCount < count. For example, propCount 3 with count 5
            // offers execManyProduct instead of drawing.
            JsonElement exploreProduct = null;
            if (count == 1) {
                exploreProduct = execOnceProduct;
            } else {
                exploreProduct = execManyProduct;
            }
            // Both products are null before any theme is selected, and the call then ends
            // silently.
            if (exploreProduct == null) {
                return;
            }
            String productId = exploreProduct.getAsJsonObject().get("productID").getAsString();
            String productTitle = exploreProduct.getAsJsonObject().get("productName").getAsString();
            int productPrice = exploreProduct.getAsJsonObject().get("productPrice").getAsInt();
            int productPayType = exploreProduct.getAsJsonObject().get("productPayType").getAsInt();

            // productPayType decides the route: 0 opens the cash popup, 1 opens the gold popup,
            // and 2 does nothing.
            if (productPayType == 0) {
                // The drawable's resource id goes into the img src, and ResourceImageGetter loads
                // it at 60x60.
                productTitle = "兑换 <img src=\"" + R.drawable.icon_article_buy_product_20 + "\">" + productTitle + "</img>";
                // productPrice is in hundredths: 600 becomes "¥ 6.0", because of the float
                // division by 100f.
                String priceString = "¥ " + productPrice / 100f;
                Spanned titleSpan = Html.fromHtml(productTitle, new ResourceImageGetter(this, 0, 0,60 ,60), null);


                // The popup is built once. Later calls refresh its fields and views, but return
                // early while it is still showing, so a visible popup is never rebound to another
                // product.
                if (payPopup == null) {
                    Log.i("jwjp", "use pay pop wind create");
                    payPopup = new PayCashConfirmPopup(this, titleSpan, priceString);
                } else {
                    if (payPopup.isShowing()) {
                        return;
                    }
                    Log.i("jwjp", "use exist pay pop wind init data");
                    payPopup.title = titleSpan;
                    payPopup.description = priceString;
                    payPopup.nameView.setText(titleSpan);
                    payPopup.descView.setText(payPopup.description);
                }
                // The confirm and close listeners are rebound on every call, so the confirm button
                // carries the current productId.
                payPopup.confirmButton = payPopup.contentView.findViewById(R.id.popPayConfirmButton);
                payPopup.confirmButton.setOnClickListener(new ProductPayClickListener(ExploreActivity.this, productId));
                payPopup.closeButton = payPopup.contentView.findViewById(R.id.popClose);
                payPopup.closeButton.setOnClickListener(new ExploreFirstWindowClickListener(ExploreActivity.this));

                Log.i("jwjp", "use pay pop wind show");
                // The popup is shown only if its popupWindow exists, at the bottom with the
                // background dimmed.
                if (payPopup.popupWindow != null) {
                    payPopup.setBackgroundDim(true);
                    View payParentView = LayoutInflater.from(payPopup.context).inflate(R.layout.activity_explore, null);
                    payPopup.popupWindow.showAtLocation(payParentView, Gravity.BOTTOM, 0, 0);
                }

                // Event 404 takes "1" for the cash route and "2" for the gold route.
                AppViewUtils.logExploreEvent(ExploreActivity.this, 404, new String[]{"1"});
            } else if (productPayType == 2) {
                // 此支付类型不做处理
            } else if (productPayType == 1) {
                // The gold balance is the propCount of the "propidgold" entry in userPropList. It
                // stays 0 if the list is null, the entry is missing, or parsing throws.
                int goldCount = 0;
                try {
                    if (userPropList != null) {
                        for (JsonElement prop : userPropList) {
                            if (prop.getAsJsonObject().get("propID").getAsString().equals("propidgold")) {
                                goldCount = prop.getAsJsonObject().get("propCount").getAsInt();
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // For productPrice 50 and goldCount 120, the popup shows "消耗50金币" and "拥有 120".
                String productPriceString = "消耗" + productPrice + "金币";
                String productGoldCount = "拥有 " + goldCount;

                productTitle = "兑换 <img src=\"" + R.drawable.icon_article_receive_product_20 + "\">" + productTitle + "</img>";

                Spanned titleSpan = Html.fromHtml(productTitle, new ResourceImageGetter(this, 0, 0,60 ,60), null);
                // The gold popup follows the same create-once, return-if-showing and rebind
                // pattern as the cash popup above.
                if (coinPopup == null) {
                    coinPopup = new PayGoldConfirmPopup(this, titleSpan, productPriceString, productGoldCount);
                } else {
                    if (coinPopup.isShowing()) {
                        return;
                    }
                    coinPopup.title = titleSpan;
                    coinPopup.description = productPriceString;
                    coinPopup.goldCount = productGoldCount;
                    coinPopup.nameView.setText(titleSpan);
                    coinPopup.descView.setText(coinPopup.description);
                    coinPopup.goldCountView.setText(coinPopup.goldCount);
                }
                coinPopup.confirmButton = coinPopup.contentView.findViewById(R.id.popPayConfirmButton);
                // Confirming a gold purchase goes through ProductTradeClickListener with the
                // current productId.
                coinPopup.confirmButton.setOnClickListener(new ProductTradeClickListener(ExploreActivity.this, productId));
                coinPopup.closeButton = coinPopup.contentView.findViewById(R.id.popClose);
                coinPopup.closeButton.setOnClickListener(new ExploreSecondWindowClickListener(ExploreActivity.this));

                if (coinPopup.popupWindow != null) {
                    coinPopup.setBackgroundDim(true);
                    View coinParentView = LayoutInflater.from(coinPopup.context).inflate(R.layout.activity_explore, null);
                    coinPopup.popupWindow.showAtLocation(coinParentView, Gravity.BOTTOM, 0, 0);
                }

                AppViewUtils.logExploreEvent(ExploreActivity.this, 404, new String[]{"2"});
            }
        } else {
            // 扭蛋操作
            ExecExploreTask execTask = new ExecExploreTask();
            // The draw path runs when propCount >= count, so the user already holds enough props.
            String countType = "count_type_once";
            if (count != 1) {
                countType = "count_type_many";
            }
            // Query parameters. Example: themeID=t1&execCount=5&execCountType=count_type_many.
            String queryParams = "themeID=" + themeId + "&execCount=" + count + "&execCountType=" + countType;
            // Runs on the default AsyncTask executor, and each tap starts a new task.
            execTask.execute(queryParams);
        }
    }

    /**
     * Performs a draw on the server. On success it refreshes the remaining prop count and shows
     * the items won in a grid popup.
     */
    public class ExecExploreTask extends AsyncTask<String, Integer, JsonObject> {
        @Override
        protected JsonObject doInBackground(String... args) {
            // args[0] is the query string built in exploreTheme.
            String queryParams = args[0];
            // args[0] is appended as the query for execExplore.php.
            String result = Networking.signedGetWithParams(ExploreActivity.this, "/explore/execExplore.php", queryParams);
            Log.i("jwjwxp", "ExecExploreTask, response = " + result);
            JsonObject json = null;

            try {
                Log.i("jwjp", "return json gson");
                Gson gson = new Gson();
                json = gson.fromJson(result, JsonObject.class);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("jwjp", "return json Gson exception");
            }


            // Any code other than "0" becomes null, so onPostExecute shows the ECD8396 toast.
            if (json == null) {
                Log.i("jwjp", "return json null");
            } else {
                Log.i("jwjp", json.get("code").getAsString());
                if (!json.get("code").getAsString().equals("0")) {
                    json = null;
                }
            }
            return json;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates the dialog if needed, then shows it for the request. onPostExecute always
            // dismisses it.
            if (progressDialog == null) {
                initProgressDialog();
            }
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(JsonObject result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result == null) {
                Toast.makeText(ExploreActivity.this, "[ECD8396]数据异常，请重试～", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("jwjwxp", "ExecExploreTask on post json not null: " + result.toString());

                // data.userPropInfo gives the prop id and the count left after the draw.
                JsonObject data = result.get("data").getAsJsonObject();
                String propId = data.get("userPropInfo").getAsJsonObject().get("userPropID").getAsString();
                int propCountNow = data.get("userPropInfo").getAsJsonObject().get("userPropCount").getAsInt();

                // 刷新道具图标及数量
                updatePropIconAndCount(propId, propCountNow);
                // The display update at the line above acts only if this prop is the selected
                // theme's. Updating the cached list as well keeps the count right when the user
                // switches themes.
                updateUserPropCount(ExploreActivity.this, propId, propCountNow);

                // If a results popup is still open, the new results are not shown, though the
                // counts above were already refreshed.
                if (propPopup != null && propPopup.isShowing()) {
                    return;
                }
                LayoutInflater inflater = LayoutInflater.from(ExploreActivity.this);
                View popupView = inflater.inflate(R.layout.temp_pop_show_prop_get, null, false);

                GridView gridView = popupView.findViewById(R.id.propGetGridView);
                TextView propsConfirmTextView = popupView.findViewById(R.id.propGetConfirm);
                propsConfirmTextView.setOnClickListener(new PopupDismissListener(ExploreActivity.this));

                JsonArray cardJsonArray = null;
                try {
                    // Without an execResult array the popup is abandoned with a toast, after the
                    // counts were already updated.
                    cardJsonArray = data.get("execResult").getAsJsonArray();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ExploreActivity.this, "[ECL87432]数据异常，请重试～", Toast.LENGTH_LONG).show();
                    Log.i("jwjp", "setCardGridViewAdapterData json exception");
                    return;
                }
                int cardCount = cardJsonArray.size();

                if (cardCount > 0) {
                    // Uses at most four columns. 2 items give 2 columns, and 5 items give 4
                    // columns over two rows.
                    int colNum = Math.min(cardCount, 4);

                    // Receives the same colNum that is then set as the grid's column count.
                    AppViewUtils.setWidthPercent(ExploreActivity.this, gridView, colNum, 20, 10);
                    gridView.setNumColumns(colNum);

                    PropGridAdapter propAdapter = new PropGridAdapter(cardJsonArray, ExploreActivity.this);
                    gridView.setAdapter(propAdapter);

                    // A new full-screen popup is created for each shown result and is closed by
                    // the confirm text through PopupDismissListener or by back in onKeyDown.
                    propPopup = new PopupWindow(popupView,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    propPopup.setOutsideTouchable(true);
                    propPopup.setTouchable(true);
                    View parentView = LayoutInflater.from(ExploreActivity.this).inflate(R.layout.activity_explore, null);
                    propPopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                } else {
                    Toast.makeText(ExploreActivity.this, "[ECL9732]数据异常，请重试～", Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Binds each object in a draw's execResult array to one gridview_prop_get cell, showing its
     * icon, count and name.
     */
    public class PropGridAdapter extends BaseAdapter {
        public JsonArray items;
        public Context context;

        /**
         * Keeps the passed array itself, without copying it.
         */
        public PropGridAdapter(JsonArray items, Context context){
            this.items=items;
            this.context=context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since items carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every element must be a JSON object for this cast to succeed.
            JsonObject itemJson = (JsonObject) items.get(position);
            PropViewHolder holder;
            // Inflates a cell only when no recycled view is offered, and keeps the three child
            // views in a holder stored as the tag for later reuse.
            if(convertView==null){
                convertView=LayoutInflater.from(context).inflate(R.layout.gridview_prop_get,parent,false);
                holder=new PropViewHolder();
                holder.propIcon = convertView.findViewById(R.id.propIcon);
                holder.propCount = convertView.findViewById(R.id.propCount);
                holder.propName = convertView.findViewById(R.id.propName);
                convertView.setTag(holder);
            } else {
                holder= (PropViewHolder) convertView.getTag();
            }

            // These defaults apply to any field that fails to parse. Fields read before a failure
            // keep their parsed values, so a missing itemIcon still shows the real name and count.
            String itemName = "物品";
            String itemCount = "0";
            String itemIconUrl = "";

            try {
                itemName = itemJson.get("itemName").getAsString();
                itemCount = itemJson.get("itemCount").getAsString();
                itemIconUrl = itemJson.get("itemIcon").getAsString();
            } catch (Exception e) {
                e.printStackTrace();
                // The toast fires on each bind of a bad item, including rebinds during scrolling.
                Toast.makeText(context, "[ECL68421]数据存在异常～", Toast.LENGTH_SHORT).show();
            }

            AppViewUtils.loadImage(holder.propIcon, itemIconUrl);

            holder.propCount.setText(itemCount);
            holder.propName.setText(itemName);

            return convertView;
        }

        /**
         * Caches the cell's three child views so getView skips findViewById when a view is
         * recycled.
         */
        public class PropViewHolder {
            public ImageView propIcon;
            public TextView propCount;
            public TextView propName;
        }
    }

    // 更新某个道具总数，也会顺带更新图标
    public final void updatePropIconAndCount(String propID, int propCount) {
        // 如果操作是针对该扭蛋主题的，则进行展示数据更新
        if (themePropId.equals(propID)) {
            // Only a prop matching the selected theme's themePropId changes propCount and the
            // display, so results for other props leave the screen as it is.
            this.propCount = propCount;
            // Only two prop ids have icons. For any other id the count text updates but the icon
            // stays as it was.
            if (propID.equals("propidexplorecardsuper")) {
                userPropIcon.setImageResource(R.drawable.icon_prop_explore_card_super_64);
            } else if (propID.equals("propidexplorecardnormal")) {
                userPropIcon.setImageResource(R.drawable.icon_prop_explore_card_normal_64);
            }
            userPropCount.setText("" + propCount);
        }
    }

    // 更新 user prop 列表的某个道具的数量
    public static void updateUserPropCount(ExploreActivity contextActivity, String propID, int propCount) {
        // Requires a loaded userPropList. Every entry with a matching propID is rewritten in
        // place, and no entry is added when the id is absent, so such a prop still reads 0 in
        // selectTheme.
        for (JsonElement prop : contextActivity.userPropList) {
            if(prop.getAsJsonObject().get("propID").getAsString().equals(propID)) {
                prop.getAsJsonObject().addProperty("propCount", propCount);
            }
        }
    }

    // 領取訂單校驗
    public class CheckOrderTask extends AsyncTask<String, Integer, JsonObject> {
        /**
         * Called from onResume to confirm a paid order and show the prop it granted.
         */
        @Override
        protected JsonObject doInBackground(String... args) {
            // args[0] is the prepay id read from the stored order record.
            String prepay = args[0];

            // Sends orderType=explore together with the prepay id.
            String result = Networking.signedGetWithParams(ExploreActivity.this, "/order/checkOrder.php", "orderType=explore&prePayID=" + prepay);
            Log.i("jwjwxp", "looking the prop status, response = " + result);
            JsonObject json = null;

            try {
                Log.i("jwjp", "return json gson");
                Gson gson = new Gson();
                json = gson.fromJson(result, JsonObject.class);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("jwjp", "return json Gson exception");
            }


            if (json == null) {
                Log.i("jwjp", "return json null");
            } else {
                Log.i("jwjp", json.get("code").getAsString());
                if (!json.get("code").getAsString().equals("0")) {
                    json = null;
                }
            }
            return json;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                initProgressDialog();
            }
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(JsonObject result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result == null) {
                Toast.makeText(ExploreActivity.this, "[ECD42312]数据异常，请重试～", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("jwjwxp", "on post json not null: " + result.toString());

                if (result.get("code").getAsInt() == 0) {
                    JsonObject data = result.get("data").getAsJsonObject();
                    String propName = data.get("propName").getAsString();
                    int inOutProp = data.get("inoutCount").getAsInt();

                    // For propName "A" and inoutCount 5, the toast reads 获得“A”*5.
                    Toast.makeText(ExploreActivity.this, "获得“" + propName + "”*" + inOutProp, Toast.LENGTH_SHORT).show();

                    String propId = data.get("propID").getAsString();
                    int propCountNow = data.get("propCount").getAsInt();
                    // 更新道具展示图标及道具数量
                    updatePropIconAndCount(propId, propCountNow);
                    updateUserPropCount(ExploreActivity.this, propId, propCountNow);
                } else {
                    String errorMessage = result.get("msg").getAsString();
                    Toast.makeText(ExploreActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // 金币兑换任务
    public class GoldTradeTask extends AsyncTask<String, Integer, JsonObject> {

        /**
         * path and the parameter string come from the caller. action selects how the result is
         * handled, and only 2 has handling below.
         */
        public Context context;
        public String path;
        public int action;

        public GoldTradeTask(Context context, String path, int action) {
            this.context = context;
            this.path = path;
            this.action = action;
        }

        @Override
        protected JsonObject doInBackground(String... args) {
            // args[0] is passed unchanged as the parameter string for path.
            String orderId = args[0];

            String result = Networking.signedGetWithParams(context, path, orderId);
            Log.i("jwjp", "gold trade, result: " + result);
            JsonObject json = null;

            try {
                Log.i("jwjp", "return json gson");
                Gson gson = new Gson();
                json = gson.fromJson(result, JsonObject.class);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("jwjp", "return json Gson exception");
            }

            if (json == null) {
                Log.i("jwjp", "return json null");
            } else {
                Log.i("jwjp", json.get("code").getAsString());
                if (!json.get("code").getAsString().equals("0")) {
                    json = null;
                }
            }
            return json;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                initProgressDialog();
            }
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(JsonObject result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result == null) {
                Toast.makeText(ExploreActivity.this, "[ECD98342]数据异常，请重试～", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("jwjp", "on post json not null");
                // For any action other than 2, a successful result only dismisses the progress
                // dialog.
                if (action == 2) {
                    Log.i("jwjp", "gold trade result handle");

                    // 隐藏窗口
                    if (coinPopup != null) {
                        // Closes the gold popup before any parsing, so it closes even when the
                        // data block turns out to be malformed.
                        coinPopup.dismissPopup();
                    }

                    try {
                        JsonObject dataJson = result.get("data").getAsJsonObject();
                        // userPropGet describes the prop received. propCount is the amount just
                        // gained and propCountAfter is the new total.
                        JsonObject getPropJson = dataJson.get("userPropGet").getAsJsonObject();
                        String propId = getPropJson.get("propID").getAsString();
                        String propName = getPropJson.get("propName").getAsString();
                        int propCount = getPropJson.get("propCount").getAsInt();
                        int propCountAfter = getPropJson.get("propCountAfter").getAsInt();

                        // 更新道具图标
                        if (!propId.equals("")) {
                            // An empty propID skips both updates.
                            updatePropIconAndCount(propId, propCountAfter);
                            updateUserPropCount(ExploreActivity.this, propId, propCountAfter);
                        }
                        // userGoldGive describes the prop that was spent. Writing its new total
                        // into userPropList lets the next gold popup show the reduced balance.
                        JsonObject giveGoldJson = dataJson.get("userGoldGive").getAsJsonObject();
                        String propIdNeedTrade = giveGoldJson.get("propID").getAsString();
                        int propCountAfterNeedTrade = giveGoldJson.get("propCountAfter").getAsInt();
                        if (!propIdNeedTrade.equals("")) {
                            updateUserPropCount(ExploreActivity.this, propIdNeedTrade, propCountAfterNeedTrade);
                        }
                        Toast.makeText(ExploreActivity.this, "成功兑换 " + propName + "*" + propCount, Toast.LENGTH_SHORT).show();

                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ExploreActivity.this, "[ECD32792]数据异常，请刷新页面～", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    // 微信支付任务
    public class WxPayTask extends AsyncTask<String, Integer, JsonObject> {
        /**
         * Asks unifiedOrder.php for a prepay order, stores it locally and hands a PayReq to the WX
         * API.
         */
        @Override
        protected JsonObject doInBackground(String... args) {
            String orderId = args[0];

            // args[0] is passed unchanged as the parameter string for the order request.
            String result = Networking.signedGetWithParams(ExploreActivity.this, "/pay/unifiedOrder.php", orderId);
            Log.i("jwjwxp", "jwj wx pay click, result received");
            JsonObject json = null;

            try {
                Log.i("jwjp", "return json gson");
                Gson gson = new Gson();
                json = gson.fromJson(result, JsonObject.class);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("jwjp", "return json Gson exception");
            }


            if (json == null) {
                Log.i("jwjp", "return json null");
            } else {
                Log.i("jwjp", json.get("code").getAsString());
                if (!json.get("code").getAsString().equals("0")) {
                    json = null;
                }
            }
            return json;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                initProgressDialog();
            }
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(JsonObject result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result == null) {
                Toast.makeText(ExploreActivity.this, "[ECD4522]数据异常，请重试～", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("jwjwxp", "on post json not null");

                // Without the client app installed, nothing is stored and no request is sent.
                if (!wxApi.isWXAppInstalled()) {
                    Toast.makeText(ExploreActivity.this, "没有安装微信客户端哦～", Toast.LENGTH_SHORT).show();
                } else {
                    PayReq request = new PayReq();
                    JsonObject data = result.get("data").getAsJsonObject();

                    String userIdString = LoginManager.getInstance(ExploreActivity.this).getUserId();
                    String orderIdString = data.get("orderid").getAsString();
                    String prepayIdString = data.get("prepayid").getAsString();
                    String noncestrString = data.get("noncestr").getAsString();
                    String timestampString = data.get("timestamp").getAsString();
                    String signString = data.get("sign").getAsString();

                    // 本地存储订单信息
                    SharedPreferences.Editor editor = AppContextHolder.getInstance(ExploreActivity.this).appContext
                            .getSharedPreferences("pay_manager_order_info_key" + userIdString, 0).edit();
                    // Records the order with status "pay_status_prepare" in the per-user file that
                    // onResume reads. onResume acts only on "pay_status_success", so this value
                    // alone never starts CheckOrderTask.
                    editor.putString("pay_order_key_channel", "pay_channel_wx");
                    editor.putString("pay_order_key_order_id", orderIdString);
                    editor.putString("pay_order_key_prepay_id", prepayIdString);
                    editor.putString("pay_order_key_pay_status", "pay_status_prepare");
                    editor.apply();

                    // appId must match the id registered in onCreate. The sign comes from the
                    // server response, and the client never computes it.
                    request.appId = "YOUR_WX_APP_ID";
                    request.partnerId = "YOUR_WX_PARTNER_ID";
                    request.prepayId= prepayIdString;
                    request.packageValue = "Sign=WXPay";
                    request.nonceStr= noncestrString;
                    request.timeStamp= timestampString;
                    request.sign= signString;

                    wxApi.sendReq(request);
                }
            }
        }
    }

    /**
     * Creates the shared dialog once with a fixed title and message. Later calls keep the existing
     * dialog, so the tasks can call this before each show.
     */
    public final void initProgressDialog(){
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("提示");
            progressDialog.setMessage("正在加载中，请稍后......");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the cash or gold popup is showing returns false without calling super, so the
        // activity is not finished. Back while the results popup is showing dismisses only that
        // popup. All other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((payPopup != null) && payPopup.isShowing()) {
                return false;
            } else if ((coinPopup != null) && coinPopup.isShowing()) {
                return false;
            } else if ((propPopup != null) && propPopup.isShowing()) {
                propPopup.dismiss();
                return false;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
