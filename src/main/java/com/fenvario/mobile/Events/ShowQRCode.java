/*
 * Shows the signed-in user's badge screen: it reads the stored name, city, state and QR text
 * through UserInfoParser, fills the labels, sizes their text by device type and orientation, and
 * draws the QR text as a bitmap. Everything happens once in onCreate. The Done label closes the
 * screen. guessAppropriateEncoding decides whether the QR encoder is given an explicit character
 * set.
 */
package com.fenvario.mobile.Events;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvario.mobile.R;
import com.fenvario.mobile.parser.UserInfoParser;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.TextViewPlus;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class ShowQRCode extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before the base onCreate runs, so anything the base class does with this flag
        // there already sees false.
        ChangeOri = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_card);

        getActionBar().hide();
        changeFontSize(ShowQRCode.this);
        setHeader(getMessage(this, "APP_Badge"));

              TextView imgCancel=(TextView)findViewById(R.id.imgCancel);
        imgCancel.setVisibility(View.VISIBLE);
        imgCancel.setText(getMessage(this, "APP_Done"));
        imgCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The four values are copied out first so the parser can be closed before any view work.
        UserInfoParser parser=new UserInfoParser(this);
        String qrText = parser.getString("QR_TEXT");
        String qrName = parser.getString("FULL_NAME");
        String qrCity = parser.getString("CITY");
        String qrState = parser.getString("STATE_PROVINCE");

        parser.close();

        TextView txtName=(TextView)findViewById(R.id.txtName);
        txtName.setText(qrName);

        TextViewPlus txtAddress=(TextViewPlus)findViewById(R.id.txtAddress);
        TextViewPlus txtID=(TextViewPlus)findViewById(R.id.txtID);

        txtAddress.setCustomFont(ShowQRCode.this,getString(R.string.regular));
        txtID.setCustomFont(ShowQRCode.this,getString(R.string.regular));


        // The comma appears only when both parts have a value: city "Lyon" with an empty state
        // gives "Lyon", and city "Lyon" with state "Rhône" gives "Lyon, Rhône".
        String Address="";
        Address+=(CommonFunctions.HasValue( qrCity) ? qrCity : "");
        Address+=(CommonFunctions.HasValue( qrCity) && CommonFunctions.HasValue(qrState)? ", " : "");
        Address+=(CommonFunctions.HasValue( qrState)  ? qrState:"");

        txtAddress.setText(Address);
        txtID.setText(getMessage(this,"APP_QRCode_ID")+" "+GetUserID());


        // Phones pick between two size sets by orientation, while tablets use one larger set
        // whatever the orientation.
        if(CommonFunctions.isTablet(ShowQRCode.this)==false) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                txtID.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
            else {
                txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                txtID.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }
        }
        else {
            txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            txtAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            txtID.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

        }


        // With empty QR text no image is drawn, and the ImageView keeps whatever its layout gives
        // it.
        if(qrText.isEmpty()==false) {
            String charset = "UTF-8";
            ImageView imgQRCode=(ImageView)findViewById(R.id.imgQRCode);

            try {
                    // Hints stay null unless some character needs more than one byte, so plain
                    // text is encoded with the writer's default character set.
                    Map<EncodeHintType, Object> hints = null;
                    String encoding = guessAppropriateEncoding(qrText);
                    if (encoding != null) {
                        hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                        hints.put(EncodeHintType.CHARACTER_SET, encoding);
                    }

                        MultiFormatWriter writer = new MultiFormatWriter();
                        BitMatrix result = null;
                        try {
                            // The requested size is square, 280 dp on tablets and 210 dp
                            // elsewhere, converted to pixels so the code has the same physical
                            // size across screen densities.
                            int ImageWidth = CommonFunctions.convertDpToPixel((CommonFunctions.isTablet(ShowQRCode.this)?280:210),ShowQRCode.this);
                            result = writer.encode(new String(qrText.getBytes(charset), charset), BarcodeFormat.QR_CODE, ImageWidth, ImageWidth, hints);
                        }
                        catch(IllegalArgumentException e) {
                        }

                        int width = result.getWidth();
                        int height = result.getHeight();

                        // black for set modules, transparent elsewhere
                        int[] pixels = new int[width * height];
                        for (int y = 0; y < height; y++) {
                            int offset = y * width;
                            for (int x = 0; x < width; x++) {
                                // Opaque black for each set module and fully transparent
                                // elsewhere, so the card's own background shows through the light
                                // squares.
                                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0x00000000;
                            }
                        }

                        // ARGB_8888 keeps the alpha channel that the transparent pixels rely on.
                        Bitmap bitmap = Bitmap.createBitmap(width, height,
                                Bitmap.Config.ARGB_8888);
                        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                        imgQRCode.setImageBitmap(bitmap);

            } catch (IOException e) {
            } catch (WriterException e) {
                // This can happen if there is a problem with the characters.
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Scans each character and returns "UTF-8" at the first one above 0xFF, for example any CJK
     * character; text made only of Latin-1 characters returns null, which leaves the hints unset.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

}
