/*
 * Shows a five-star rating dialog and sends the chosen rating, with an optional note, as a form
 * POST on a background thread. Star taps in onClick light up the stars and reveal one of two
 * button rows: one to three stars show a text box and its send button, four or five show a send
 * button that also opens the app's store page. Both send buttons go through postReview, which
 * hands the values to a PostReview task that writes the request and logs the reply. The static
 * choosen flag lets only the first star tap take effect.
 */
package com.misatia.bodytemperatureinterval;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class MessageI extends Dialog implements View.OnClickListener {

    private static final String skriptUrlReview = "http://reviews.example/u/scripts/send_review.php";
    private Context context;
    private Button btn_send, btn_no, btn_send1, btn_no1;
    private String msg;
    private EditText edit;
    private ImageView star1, star2, star3, star4, star5;
    /**
     * Stays 0 until a star is tapped, so a send before any star posts chosen_stars=0.
     */
    private int chosen_stars;
    /**
     * Static, so it is shared by every instance of this dialog in the process: once any star is
     * picked, later star taps in this dialog or in a new one are ignored while the process lives.
     */
    public static boolean choosen;
    /**
     * Button row shown after one or two stars (buttons_star1) or after three to five stars
     * (buttons_star5); each star case hides the other row so only one is visible.
     */
    private LinearLayout buttons_star1, buttons_star5;
    private View seperator;
    private TextView  info1;

    /**
     * The context is used for the package name and to start the store activity, while parent owns
     * the dialog window.
     */
    public MessageI(Activity parent, Context context) {
        super(parent);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.rate);

        star1 = findViewById(R.id.star1);
        star2 = findViewById(R.id.star2);
        star3 = findViewById(R.id.star3);
        star4 = findViewById(R.id.star4);
        star5 = findViewById(R.id.star5);

        edit = findViewById(R.id.edittext);

        info1 = findViewById(R.id.info1);
        seperator = findViewById(R.id.seperator);
        btn_send = findViewById(R.id.btn_send_msg);
        btn_no = findViewById(R.id.btn_no_send_msg);

        btn_send1 = findViewById(R.id.btn_send_msg1);
        btn_no1 = findViewById(R.id.btn_no_send_msg1);

        buttons_star1 = findViewById(R.id.buttons_star1);
        buttons_star5 = findViewById(R.id.buttons_star5);

        // Every star and button reports to onClick, which tells them apart by view id.
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);

        btn_send.setOnClickListener(this);
        btn_no.setOnClickListener(this);

        btn_send1.setOnClickListener(this);
        btn_no1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.star1:

                // Each star case first greys all stars and then colours stars 1 through its own
                // number, so choosing 3 shows three coloured stars and two grey ones.
                if (!choosen) {
                    greyStars();
                    buttons_star5.setVisibility(View.GONE);
                    star1.setImageResource(R.drawable.star_y_i);
                    seperator.setVisibility(View.VISIBLE);
                    info1.setVisibility(View.VISIBLE);
                    edit.setVisibility(View.VISIBLE);
                    buttons_star1.setVisibility(View.VISIBLE);
                    choosen = true;
                    chosen_stars = 1;
                }
                break;

            case R.id.star2:
                if (!choosen) {
                    greyStars();
                    buttons_star5.setVisibility(View.GONE);
                    star1.setImageResource(R.drawable.star_y_i);
                    star2.setImageResource(R.drawable.star_y_i);
                    seperator.setVisibility(View.VISIBLE);
                    info1.setVisibility(View.VISIBLE);
                    edit.setVisibility(View.VISIBLE);
                    buttons_star1.setVisibility(View.VISIBLE);
                    choosen = true;
                    chosen_stars = 2;
                }
                break;

            // From three stars up the text box is hidden, so the send button in buttons_star5
            // always posts an empty message.
            case R.id.star3:
                if (!choosen) {
                    greyStars();
                    buttons_star1.setVisibility(View.GONE);
                    edit.setVisibility(View.GONE);
                    star1.setImageResource(R.drawable.star_y_i);
                    star2.setImageResource(R.drawable.star_y_i);
                    star3.setImageResource(R.drawable.star_y_i);
                    seperator.setVisibility(View.VISIBLE);
                    info1.setVisibility(View.VISIBLE);
                    buttons_star5.setVisibility(View.VISIBLE);
                    choosen = true;
                    chosen_stars = 3;
                }
                break;

            case R.id.star4:
                if (!choosen) {
                    greyStars();
                    buttons_star1.setVisibility(View.GONE);
                    edit.setVisibility(View.GONE);
                    star1.setImageResource(R.drawable.star_y_i);
                    star2.setImageResource(R.drawable.star_y_i);
                    star3.setImageResource(R.drawable.star_y_i);
                    star4.setImageResource(R.drawable.star_y_i);
                    seperator.setVisibility(View.VISIBLE);
                    info1.setVisibility(View.VISIBLE);
                    buttons_star5.setVisibility(View.VISIBLE);
                    choosen = true;
                    chosen_stars = 4;
                }
                break;

            case R.id.star5:
                if (!choosen) {
                    greyStars();
                    buttons_star1.setVisibility(View.GONE);
                    edit.setVisibility(View.GONE);
                    star1.setImageResource(R.drawable.star_y_i);
                    star2.setImageResource(R.drawable.star_y_i);
                    star3.setImageResource(R.drawable.star_y_i);
                    star4.setImageResource(R.drawable.star_y_i);
                    star5.setImageResource(R.drawable.star_y_i);
                    seperator.setVisibility(View.VISIBLE);
                    info1.setVisibility(View.VISIBLE);
                    buttons_star5.setVisibility(View.VISIBLE);
                    choosen = true;
                    chosen_stars = 5;
                }
                break;

            case R.id.btn_send_msg:
                // Trimmed text is posted, for example two stars and "  good  " give the body
                // app_id=217&chosen_stars=2&msg=good.
                msg = edit.getText().toString().trim();
                postReview(217, this.chosen_stars, msg);
                // Dismissing right after execute does not cancel the post, since the task keeps
                // its own copies of the values.
                this.dismiss();
                break;

            case R.id.btn_no_send_msg:
                this.dismiss();
                break;

            case R.id.btn_send_msg1:
                try {

                    msg = "";
                    postReview(217, this.chosen_stars, msg);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=" + context.getPackageName()));
                    // The store link is opened only when some app can handle it, because
                    // startActivity with no matching activity throws.
                    if (goToMarket.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(goToMarket);
                    }
                } catch (Exception e) {

                }
                this.dismiss();

                break;

            case R.id.btn_no_send_msg1:
                this.dismiss();
                break;


        }
    }

    /**
     * Resets every star to the grey image so a new pick never keeps stars coloured from before.
     */
    public void greyStars() {
        star1.setImageResource(R.drawable.star_i);
        star2.setImageResource(R.drawable.star_i);
        star3.setImageResource(R.drawable.star_i);
        star4.setImageResource(R.drawable.star_i);
        star5.setImageResource(R.drawable.star_i);
    }

    private void postReview(int app_id, int chosen_stars, String msg) {

        new PostReview(app_id, chosen_stars, msg).execute();
    }

    /**
     * Runs the network request off the main thread and returns nothing to the dialog.
     */
    private class PostReview extends AsyncTask<Void, Void, Void> {

        int app_id, chosen_stars;
        String msg;

        public PostReview(int app_id, int chosen_stars, String msg) {
            this.app_id = app_id;
            this.chosen_stars = chosen_stars;
            this.msg = msg;

        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                URL url = new URL(skriptUrlReview);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                // Each key and value is URL-encoded and joined with '=' and '&' into a form body.
                String data = URLEncoder.encode("app_id", "UTF-8") + "=" +
                        URLEncoder.encode(String.valueOf(app_id), "UTF-8");

                data += "&" + URLEncoder.encode("chosen_stars", "UTF-8") + "=" +
                        URLEncoder.encode(String.valueOf(chosen_stars), "UTF-8");

                // A null or blank message leaves out the msg field entirely, so a four-star send
                // posts only app_id=217&chosen_stars=4.
                if (msg != null && !msg.trim().equals("")) {
                    data += "&" + URLEncoder.encode("msg", "UTF-8") + "=" +
                            URLEncoder.encode(msg, "UTF-8");
                }

                writer.write(data);


                writer.flush();
                // The body is flushed and the stream closed before getInputStream, which then
                // sends the request and waits for the server's answer.
                writer.close();
                os.close();

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "UTF-8"));

                int ch;
                StringBuilder sb = new StringBuilder();
                // Reads the reply one char at a time until read returns -1 at end of stream.
                while ((ch = reader.read()) >= 0) {
                    sb.append((char) ch);
                }

                reader.close();

                conn.disconnect();

                // The reply text is only logged; nothing in the dialog uses it.
                Log.d("STRING", "message: " + sb.toString());

            } catch (IOException e) {

            }
            // An IOException anywhere above skips the remaining steps, and the task still ends by
            // returning null.
            return null;
        }


    }


}
