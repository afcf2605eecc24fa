/*
 * Shows one collection's detail screen. The title, poster and story come from the launching
 * intent, and CollectionDetailTask fetches the rest from the server. On success it fills a
 * progress number, a grid of cards with locked covers, and a reward box. Grid taps go to
 * CollectionItemClickListener together with the same card array the adapter shows. A tap on the
 * reward box runs CardRewardTask, which shows the claimed items in a popup. Both tasks share the
 * progressDialog field and hand null to onPostExecute unless the response parses and its "code" is
 * 0.
 */
package com.cydatra.jwz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.handlers.CollectionItemClickListener;
import app.handlers.SaveImageClickListener;
import app.util.AppViewUtils;
import app.helper.Networking;
import app.ui.popup.PropGetPopup;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class CollectionActivity extends Activity {
    /**
     * Set in onCreate from the "collectionID" extra and reused by the reward box click, so both
     * requests send the same "currentCollectionID=" parameter.
     */
    public String collectionId = "";
    /**
     * Both reward views are looked up only in setRewardData, so they stay null until a detail
     * request succeeds.
     */
    public ConstraintLayout rewardBoxLayout;
    public TextView rewardTimeButton;
    public GridView collectionSetGridView;
    /**
     * onCreate creates this dialog before any task starts, so the null checks in the tasks'
     * onPreExecute find it already set.
     */
    public ProgressDialog progressDialog;

    /**
     * Overlay views bound in onCreate; the close button and the Back key both clear the poster and
     * hide the container.
     */
    public ConstraintLayout cardView;
    public ImageView cardPoster, cardCloseButton;
    public TextView cardName, cardDesc, cardAbility, cardPosterSaveButton;
    /**
     * Raw AsyncTask whose single parameter is a query string such as "currentCollectionID=42"; the
     * result is the parsed JsonObject, or null on any failure.
     */
    public class CollectionDetailTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            Log.i("jwjp","return json pre execute");

            if(progressDialog == null) {
                progressDialog = new ProgressDialog(CollectionActivity.this);
                progressDialog.setTitle("提示");
                progressDialog.setMessage("正在加载中，请稍后......");
            }
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // The cast holds because execute is called with a String[] that the varargs parameter
            // receives as the array itself.
            String[] params = (String[]) objects;
            Log.i("jwjp","do in background");
            String response = Networking.signedGetWithParams(CollectionActivity.this,"/collection/collectionDetail.php", params[0]);
            Log.i("jwjp", response);
            JsonObject returnData = null;
            try {
                Log.i("jwjp","return json gson");
                // The string from signedGetWithParams is parsed directly as the JSON
                // response. A parse error is caught and leaves returnData null, which
                // onPostExecute reports as a failure.
                returnData = new Gson().fromJson(response, JsonObject.class);
            } catch(Exception e) {
                e.printStackTrace();
                Log.i("jwjp","return json Gson exception");
            }
            // A null here, from a parse error or from Gson returning null for empty input, falls
            // through to the last return, so it reaches onPostExecute as null, the same as a
            // nonzero code.
            if(returnData == null) {
                Log.i("jwjp","return json null");
            } else {
                int code = returnData.get("code").getAsInt();
                Log.i("jwjp","code = " + code);
                if(code == 0) {
                    return returnData;
                } else {
                    return null;
                }
            }
            return returnData;
        }

        @Override
        public void onPostExecute(Object o) {
            JsonObject returnData = (JsonObject) o;
            Log.i("jwjp","return json post execute");

            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if(returnData == null) {
                Toast.makeText(CollectionActivity.this, "[ECD4522]数据异常，请重试～", Toast.LENGTH_SHORT).show();
            } else {
                AppViewUtils.logCollectionEvent(CollectionActivity.this, 303, null);
                setCollectData(returnData);
                setCardGridViewAdapterData(returnData);
                setRewardData(returnData);

            }
        }
    }

    /**
     * Adapter over the response's "cards" array, used as-is. The item id is simply the position.
     */
    public class CardGridAdapter extends BaseAdapter {
        public Context context;
        public JsonArray items;

        public CardGridAdapter(JsonArray objects, Context context) {
            this.items = objects;
            this.context = context;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Each element is expected to be a JSON object with "cardName", "cardAvatarUrl" and
            // "cardUnlock".
            JsonObject cardData = (JsonObject) this.items.get(i);
            View v = convertView;
            ViewHolder holder;
            // Views are inflated and looked up once per new row, then kept in the view's tag.
            // setSquareSizeWithRatio is called with 4 and 15 only on inflation, so recycled rows
            // keep the size they got then.
            if(convertView == null) {
                holder = new ViewHolder();
                v = LayoutInflater.from(this.context).inflate(R.layout.gridview_collection,viewGroup,false);
                holder.nameView = v.findViewById(R.id.cardName);
                holder.avatarView = v.findViewById(R.id.cardAvatar);
                holder.avatarLayout = v.findViewById(R.id.cardAvatarLayout);
                holder.lockedLayout = v.findViewById(R.id.cardAvatarCoverLockedLayout);
                AppViewUtils.setSquareSizeWithRatio(CollectionActivity.this,holder.avatarLayout,4,15);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // A missing key or a wrong type lands in the catch, which shows a toast and returns
            // the view unchanged. A recycled view then still shows the previous card's name and
            // image.
            try {
                String cardName = cardData.get("cardName").getAsString();
                String cardUrl = cardData.get("cardAvatarUrl").getAsString();
                int cardStatus = cardData.get("cardUnlock").getAsInt();
                holder.nameView.setText(cardName);
                // cardUnlock 0 shows the locked cover; any other value, such as 1 or 2, hides it.
                if(cardStatus == 0) {
                    holder.lockedLayout.setVisibility(View.VISIBLE);
                } else {
                    // a recycled view may still show the cover of a locked card
                    holder.lockedLayout.setVisibility(View.GONE);
                }
                Log.i("jwjca","adapter get view");
                AppViewUtils.loadImage(holder.avatarView, cardUrl);
            }catch(Exception e) {
                e.printStackTrace();
                Toast.makeText(this.context, "[ECL68421]数据异常，请退出重试～", Toast.LENGTH_SHORT).show();
            }

            return v;
        }
        /**
         * Per-row view references cached in the row's tag so getView skips repeated findViewById
         * calls.
         */
        public class ViewHolder {
            public TextView nameView;
            public ImageView avatarView;
            public ConstraintLayout avatarLayout;
            public ConstraintLayout lockedLayout;
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        Intent intent = getIntent();
        String collectionID = intent.getStringExtra("collectionID");
        String collectionName = intent.getStringExtra("collectionName");
        String collectionPosterUrl = intent.getStringExtra("collectionPosterUrl");
        String collectionStory = intent.getStringExtra("collectionStory");
        // The position extra is read only for the log line below; -1 means it was absent.
        int position = intent.getIntExtra("position", -1);

        Log.i("jwjp", "collection name " + collectionName + " / collection ID " + collectionID + " / position" + position);

        //set title
        ((TextView) findViewById(R.id.collectionTitleView)).setText(collectionName);
        //set poster
        AppViewUtils.loadImage((ImageView) findViewById(R.id.collectionPoster), collectionPosterUrl);
        //set collection description detail
        ((TextView) findViewById(R.id.collectionDescDetail)).setText(collectionStory);
        TextView s = ((TextView) findViewById(R.id.collectionProcessNum));


        // SaveImageClickListener receives the activity itself, not a particular view.
        cardPosterSaveButton = (TextView) findViewById(R.id.cardPosterSaveButton);
        cardPosterSaveButton.setOnClickListener(new SaveImageClickListener(this));
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("正在加载中，请稍后......");

        // The grid must be bound before the detail task starts, because its onPostExecute sets
        // this view's adapter.
        collectionSetGridView = (GridView) this.findViewById(R.id.collectionSetGridView);

        cardView = (ConstraintLayout) this.findViewById(R.id.collectionCardView);
        cardPoster = (ImageView) this.findViewById(R.id.collectionCardPoster);
        cardCloseButton  = (ImageView)this.findViewById(R.id.collectionCardClose);
        cardName = (TextView) this.findViewById(R.id.collectionCardName);
        cardDesc = (TextView) this.findViewById(R.id.collectionCardDesc);
        cardAbility = (TextView) this.findViewById(R.id.collectionCardAbility);

        // Logs event 321, then clears the drawable with resource id 0 before hiding the overlay,
        // so the poster bitmap is not kept while the overlay is hidden.
        cardCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppViewUtils.logCollectionEvent(CollectionActivity.this, 321, null);
                cardPoster.setImageResource(0);
                cardView.setVisibility(View.GONE);
            }
        });

        collectionId = getIntent().getStringExtra("collectionID");
        // If the extra is missing, getStringExtra returns null and string concatenation sends
        // "currentCollectionID=null".
        new CollectionDetailTask().execute(new String[]{"currentCollectionID=" + collectionId});

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(cardView.getVisibility() == View.VISIBLE) {
                cardPoster.setImageResource(0);
                cardView.setVisibility(View.GONE);
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Both values default to "0". They are read in order inside one try, so a failure reading the
     * card count leaves the process at "0" even when the response has it. Only the process value
     * is shown.
     */
    private void setCollectData(JsonObject returnData) {
        String collectionProcess = "0";
        String collectionCardCount = "0";
        try {
            collectionCardCount = returnData.get("data").getAsJsonObject().get("collectionCardCount").getAsString();
            collectionProcess = returnData.get("data").getAsJsonObject().get("collectionProcess").getAsString();
        } catch(Exception e) {
            e.printStackTrace();
            Log.i("jwjp","set collect count and process json exception");
        }
        if(collectionCardCount == null || collectionProcess == null) {
            Log.i("jwjp","nulllllll");
        }
        ((TextView) findViewById(R.id.collectionProcessNum)).setText(collectionProcess);
    }
    /**
     * If the "cards" array is missing, a toast is shown and the grid keeps its previous adapter.
     * Otherwise the listener gets the same array object as the adapter, so a tapped position
     * matches the shown card.
     */
    private void setCardGridViewAdapterData(JsonObject returnData) {
        JsonArray cards;
        try {
            cards = returnData.get("data").getAsJsonObject().get("cards").getAsJsonArray();
        } catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(CollectionActivity.this, "[ECL87432]数据异常，请重试～", Toast.LENGTH_LONG  ).show();
            Log.i("jwjp","setCardGridViewAdapterData json exception");
            return;
        }
        CollectionActivity.CardGridAdapter cardGridAdapter = new CollectionActivity.CardGridAdapter(cards, CollectionActivity.this);
        // Each call installs a new adapter rather than updating the old one.
        collectionSetGridView.setAdapter(cardGridAdapter);
        collectionSetGridView.setOnItemClickListener(new CollectionItemClickListener(CollectionActivity.this, cards));
    }
    /**
     * The status and time default to 0 when the keys are missing. A status of 0 hides the box; any
     * other value shows it with the accumulated time.
     */
    private void setRewardData(JsonObject returnData) {
        int rewardStatus = 0;
        int rewardTime = 0;
        JsonObject data = returnData.get("data").getAsJsonObject();
        try {
            rewardStatus = data.get("collectionRewardStatus").getAsInt();
            rewardTime = data.get("collectionRewardTimeSum").getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        rewardBoxLayout = findViewById(R.id.collectionSetRewardBoxLayout);
        rewardTimeButton = findViewById(R.id.collectionRewardTimeButton);
        Log.i("jwjp","reward status : " + rewardStatus + "/// rewardTimeSum : " + rewardTime);
        if(rewardStatus == 0) {
            rewardBoxLayout.setVisibility(View.GONE);
        } else {
            // The click repeats the detail request's parameter shape against the reward endpoint.
            rewardBoxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new CardRewardTask().execute(new String[]{"currentCollectionID=" + collectionId});
                }
            });
            // Set desired timezone
            DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            // The int is boxed, and DateFormat.format(Object) treats a Number as epoch
            // milliseconds. Formatted in GMT as HH:mm, a sum of 5400 seconds becomes 5,400,000 ms
            // and shows "01:30". Sums of 24 hours or more wrap; 90000 seconds shows "01:00".
            String time = dateFormat.format(rewardTime*1000);
            rewardTimeButton.setText("已累积 "+time);
            rewardBoxLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Same flow as CollectionDetailTask, but it calls the reward endpoint and its result fills a
     * popup instead of the screen.
     */
    public class CardRewardTask extends AsyncTask {
        public CollectionActivity collectionActivity = CollectionActivity.this;

        @Override
        public void onPreExecute() {
            if(progressDialog == null) {
                progressDialog = new ProgressDialog(CollectionActivity.this);
                progressDialog.setTitle("提示");
                progressDialog.setMessage("正在加载中，请稍后......");
            }
            progressDialog.show();
        }
        @Override
        public Object doInBackground(Object[] objects) {
            String[] params = (String[]) objects;
            Log.i("jwjp","do in background");
            String response = Networking.signedGetWithParams(CollectionActivity.this,"/reward/cardRewardGet.php", params[0]);
            Log.i("jwjp", response);
            JsonObject returnData = null;
            try {
                returnData = new Gson().fromJson(response, JsonObject.class);
            } catch(Exception e) {
                e.printStackTrace();
            }
            // A null parse result falls through to the last return, so onPostExecute treats it
            // like a nonzero code.
            if(returnData == null) {
            } else {
                int code = returnData.get("code").getAsInt();
                if(code == 0) {
                    return returnData;
                } else {
                    return null;
                }
            }
            return returnData;
        }

        /**
         * On success, the popup lists the "cardReward" array. The reward box is hidden only when
         * the popup's confirm button is tapped, so the box stays tappable until then.
         */
        @Override
        public void onPostExecute(Object o) {
            JsonObject returnData = (JsonObject) o;
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if(returnData == null) {
                Toast.makeText(CollectionActivity.this, "[ECD32497]数据异常，请重试～", Toast.LENGTH_SHORT).show();
            } else {
                PropGetPopup rewardPopup = new PropGetPopup(CollectionActivity.this);
                JsonObject data = returnData.get("data").getAsJsonObject();
                rewardPopup.showProps(data.get("cardReward").getAsJsonArray());
                TextView confirmBtn = rewardPopup.confirmButton;

                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hiding the box here stops a second claim through the same box on this
                        // screen.
                        rewardBoxLayout.setVisibility(View.GONE);
                        rewardPopup.dismissPopup();
                    }
                });
                rewardPopup.showWithLayout(R.layout.activity_collection);

            }

        }
    }


}
