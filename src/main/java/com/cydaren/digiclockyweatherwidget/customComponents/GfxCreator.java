package com.cydaren.digiclockyweatherwidget.customComponents;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import com.cydaren.digiclockyweatherwidget.R;

import java.util.Calendar;
import java.util.Date;

/* Needs to have an init function first to be used */
public class GfxCreator
{
    public static int screenWidth;
    public static int screenHeight;
    public static int widgetWidth;
    public static int maxHeightForBitmaps;
    public static float scale;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;

    public static int currBg = 1;

    public static final int WEATHER_WIDTH = 126;
    public static final int WEATHER_HEIGHT = 108;

    public static Rect timeRect;
    public static Rect dateRect;
    public static Rect temperatureRect;
    public static Rect weatherRect;
    public static Rect finalBGRect;

    public static Bitmap timeBitmap;
    public static Bitmap dateBitmap;
    public static Bitmap temperatureBitmap;
    public static Bitmap weatherIcon;
    public static Bitmap startBGBitmap;
    public static Bitmap finalBGBitmap;
    public static Bitmap finalBGTransparentBitmap;

    public static final String EMPTY_STRING = "";
    public static final String AM_STRING = "am";
    public static final String PM_STRING = "pm";

    /**
     * Returns the display density, multiplied by 1.5 above 6 inches and by 2 above 9 inches.
     */
    public static float findScale(DisplayMetrics metrics)
    {
        // Diagonal in pixels divided by dots per inch gives the size in inches. For example,
        // 1080x1920 at 480 dpi gives about 2203 / 480 = 4.6 inches, so the scale stays at the
        // plain density.
        double screenInches = Math.sqrt(metrics.widthPixels *  metrics.widthPixels + metrics.heightPixels * metrics.heightPixels) / metrics.densityDpi;
        float scale = metrics.density;

        //If more than 6 inches --> tablet (if > 9 make the scaling even bigger) that means that we want it bigger
        if(screenInches > 9)
        {
            scale = scale * 2;
        }
        else if(screenInches > 6)
        {
            scale = scale * (float)1.5;
        }

        return scale;
    }

    /**
     * Must run before any other method here, because prefs, scale and the size fields stay unset
     * until then.
     */
    public static void init(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        scale = findScale(metrics);

        screenWidth = Math.min(metrics.widthPixels , metrics.heightPixels);
        screenHeight = Math.max(metrics.widthPixels , metrics.heightPixels);

        // screenWidth is already the shorter side, so this is the portrait width in scaled units.
        // For example, 1080 px at scale 3.0 gives 360, and maxHeightForBitmaps is then 360 * 3 /
        // 10 = 108.
        widgetWidth = (int)(Math.min(screenWidth, screenHeight) / scale);
        maxHeightForBitmaps = widgetWidth * 3 / 10;

        prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
    }

    //Gets the current final bitmap with the digits on it and the date and weather if needed
    // (taking into account a selected layout)
    public static Bitmap getFinalBG(Context context)
    {
        // Returns the cropped bitmap only for the transparent background. It stays null until
        // recreateFinalBG has run with that background selected.
        int currentBG = prefs.getInt("CurrentBackground", 1);
        // The resource string must hold a plain integer, otherwise parseInt throws
        // NumberFormatException.
        int transparentOrderNum = Integer.parseInt(context.getString(R.string.transparent_background_order_num));
        boolean isTransparent = false;

        if(currentBG == transparentOrderNum){
            isTransparent = true;
        }

        return isTransparent ? finalBGTransparentBitmap : finalBGBitmap;
    }

    /**
     * Synchronized because every bitmap and rect here is a shared static that this method erases,
     * redraws and replaces. It must run after init, since prefs and widgetWidth come from there.
     */
    public static synchronized void recreateFinalBG(Context context)
    {

        int currentBG = prefs.getInt("CurrentBackground", 1);
        int bgResourceID = context.getResources().getIdentifier("skin"+currentBG, "drawable", context.getPackageName());

        // Change to proper background
        if (startBGBitmap == null)
        {
            Bitmap immutableBG = BitmapFactory.decodeResource(context.getResources(), bgResourceID);
            startBGBitmap = Bitmap.createBitmap(immutableBG.getWidth(), immutableBG.getHeight(), Bitmap.Config.ARGB_8888);
            startBGBitmap = immutableBG.copy(Bitmap.Config.ARGB_8888, true);
        }
        else
        {
            startBGBitmap.eraseColor(context.getResources().getColor(R.color.erase_color));
            Canvas canvas = new Canvas(startBGBitmap);
            canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), bgResourceID), 0, 0, null);
        }

        if (finalBGBitmap == null)
        {
            finalBGBitmap = Bitmap.createBitmap(startBGBitmap.getWidth(), startBGBitmap.getHeight(), startBGBitmap.getConfig());
        }
        finalBGBitmap.eraseColor(context.getResources().getColor(R.color.erase_color));

        Canvas canvas = new Canvas(finalBGBitmap);
        if(startBGBitmap != null)
        {
            canvas.drawBitmap(startBGBitmap, 0, 0, null);
        }

        int selectedLayout = prefs.getInt("SelectedLayout", 1);
        boolean isWeatherEnabled = prefs.getBoolean("IsWeatherEnabled", true);

        int desiredWidthForBitmaps = widgetWidth;
        //If the layout is side by side
        if((selectedLayout == 3 || selectedLayout == 4) && isWeatherEnabled)
        {
            desiredWidthForBitmaps = widgetWidth * 2 / 3;
        }
        //Re-create the images for the time, date, temperature and weather icon
        recreateTimeBitmap(context, selectedLayout, desiredWidthForBitmaps);
        // The date is sized from the time rect, so the time bitmap must be recreated first. For
        // example, with a side layout and a 360 px widget, the time is fitted into 240 px and the
        // date width is then derived from the measured time rect.
        recreateDateBitmap(context, selectedLayout, timeRect.width());
        recreateTemperatureBitmap(context, selectedLayout, widgetWidth);
        recreateWeatherIcon(context, selectedLayout, widgetWidth);

        //The positionings of all the contents
        int contentWidth = 0;
        int contentHeight = 0;
        int timeBitmapX = 0;
        int timeBitmapY = 0;
        int dateBitmapX = 0;
        int dateBitmapY = 0;
        int temperatureBitmapX = 0;
        int temperatureBitmapY = 0;
        int weatherIconX = 0;
        int weatherIconY = 0;

        int timeBitmapWidth = 0;
        int timeBitmapHeight = 0;
        int dateBitmapWidth = 0;
        int dateBitmapHeight = 0;
        int temperatureBitmapWidth = 0;
        int temperatureBitmapHeight = 0;
        int weatherIconWidth = 0;
        int weatherIconHeight = 0;

        //If bitmaps exist read their info to make the positioning calculations
        if(timeBitmap != null)
        {
            timeBitmapWidth = timeRect.width();
            timeBitmapHeight = timeRect.height();
        }
        if(dateBitmap != null)
        {
            dateBitmapWidth = dateRect.width();
            dateBitmapHeight = dateRect.height();
        }
        if(temperatureBitmap != null)
        {
            temperatureBitmapWidth = temperatureRect.width();
            temperatureBitmapHeight = temperatureRect.height();
        }
        if(weatherIcon != null)
        {
            weatherIconWidth = weatherRect.width();
            weatherIconHeight = weatherRect.height();
        }

        boolean isDateEnabled = prefs.getBoolean("IsDateEnabled", true);

        int currentBackground = prefs.getInt("CurrentBackground", 1);
        int transparentOrderNum = Integer.parseInt(context.getString(R.string.transparent_background_order_num));
        boolean isTransparent = false;

        if(currentBackground == transparentOrderNum){
            isTransparent = true;
        }

        int transparentBGUpperborder = -1;
        int transparentBGLowerBorder = -1;

        // Each branch sets the size of the content block and each part's offset inside it. Parts
        // that were not created keep zero width and height, so they add nothing to the sums.
        if(!isDateEnabled && !isWeatherEnabled)
        {
            contentWidth = timeBitmapWidth;
            contentHeight = timeBitmapHeight;
            timeBitmapX = 0;
            timeBitmapY = 0;
        }
        //If there is no need for weather
        else if(!isWeatherEnabled)
        {
            contentWidth = Math.max(timeBitmapWidth, dateBitmapWidth);
            contentHeight = timeBitmapHeight + dateBitmapHeight;
            timeBitmapX = 0;
            timeBitmapY = 0;
            if(timeBitmapWidth < dateBitmapWidth) //If the shorter length is the time bitmap
            {
                dateBitmapX = 0;
            }
            else
            {
                // Centres the narrower date under the time, e.g. a 200 px time and a 150 px date
                // give an offset of 25.
                dateBitmapX = (timeBitmapWidth - dateBitmapWidth) / 2;
            }
            dateBitmapY = timeBitmapHeight;
        }
        //Time and date with weather below them
        else if(selectedLayout == 1)
        {
            contentWidth = Math.max( Math.max(timeBitmapWidth, dateBitmapWidth), temperatureBitmapWidth + weatherIconWidth);
            contentHeight = timeBitmapHeight + dateBitmapHeight + Math.max(temperatureBitmapHeight, weatherIconHeight);
            timeBitmapX = 0;
            timeBitmapY = 0;
            if(timeBitmapWidth < dateBitmapWidth) //If the shorter length is the time bitmap
            {
                dateBitmapX = 0;
            }
            else
            {
                dateBitmapX = (timeBitmapWidth - dateBitmapWidth) / 2;
            }
            dateBitmapY = timeBitmapHeight;
            temperatureBitmapX = 0;
            temperatureBitmapY = timeBitmapHeight + dateBitmapHeight;
            // The weather icon is pushed to the right edge of the content, so any spare width
            // falls between the temperature and the icon.
            weatherIconX = contentWidth - weatherIconWidth;
            weatherIconY = temperatureBitmapY;
            if(temperatureBitmapHeight > weatherIconHeight)
            {
                //Allign in center
                weatherIconY = weatherIconY + (temperatureBitmapHeight - weatherIconHeight) / 2;
            }
            else
            {
                //Allign in center
                temperatureBitmapY = temperatureBitmapY + (weatherIconHeight - temperatureBitmapHeight) / 2;
            }
        }
        //Time and date with weather on top
        else if(selectedLayout == 2)
        {
            contentWidth = Math.max( Math.max(timeBitmapWidth, dateBitmapWidth), temperatureBitmapWidth + weatherIconWidth);
            contentHeight = timeBitmapHeight + dateBitmapHeight + Math.max(temperatureBitmapHeight, weatherIconHeight);
            temperatureBitmapX = 0;
            temperatureBitmapY = 0;
            weatherIconX = contentWidth - weatherIconWidth;
            weatherIconY = 0;
            if(temperatureBitmapHeight > weatherIconHeight)
            {
                //Allign in center
                weatherIconY = weatherIconY + (temperatureBitmapHeight - weatherIconHeight) / 2;
            }
            else
            {
                //Allign in center
                temperatureBitmapY = temperatureBitmapY + (weatherIconHeight - temperatureBitmapHeight) / 2;
            }
            timeBitmapX = 0;
            timeBitmapY = Math.max(temperatureBitmapHeight, weatherIconHeight);
            if(timeBitmapWidth < dateBitmapWidth) //If the shorter length is the time bitmap
            {
                dateBitmapX = 0;
            }
            else
            {
                dateBitmapX = (timeBitmapWidth - dateBitmapWidth) / 2;
            }
            dateBitmapY = timeBitmapY + timeBitmapHeight;
        }
        //If we have the weather to the right of the content
        else if(selectedLayout == 3)
        {
            contentWidth = Math.max( timeBitmapWidth, dateBitmapWidth) + Math.max(temperatureBitmapWidth, weatherIconWidth);
            contentHeight = Math.max(timeBitmapHeight + dateBitmapHeight, temperatureBitmapHeight + weatherIconHeight);
            timeBitmapX = 0;
            timeBitmapY = 0;
            if(timeBitmapWidth < dateBitmapWidth) //If the shorter length is the time bitmap
            {
                dateBitmapX = 0;
            }
            else
            {
                dateBitmapX = (timeBitmapWidth - dateBitmapWidth) / 2;
            }
            dateBitmapY = timeBitmapHeight;

            temperatureBitmapX = contentWidth - temperatureBitmapWidth;
            temperatureBitmapY = 0;
            // The temperature sits at the top right and the icon at the bottom right, so spare
            // height in the weather column falls between them.
            weatherIconX = contentWidth - weatherIconWidth;
            weatherIconY = contentHeight - weatherIconHeight;
        }
        //If we have the weather to the left of the content
        else if(selectedLayout == 4)
        {
            contentWidth = Math.max( timeBitmapWidth, dateBitmapWidth) + Math.max(temperatureBitmapWidth, weatherIconWidth);
            contentHeight = Math.max(timeBitmapHeight + dateBitmapHeight, temperatureBitmapHeight + weatherIconHeight);
            temperatureBitmapX = 0;
            temperatureBitmapY = 0;
            weatherIconX = 0;
            weatherIconY = contentHeight - weatherIconHeight;

            timeBitmapX = contentWidth - timeBitmapWidth;
            timeBitmapY = 0;
            if(timeBitmapWidth < dateBitmapWidth) //If the shorter length is the time bitmap
            {
                dateBitmapX = contentWidth - dateBitmapWidth;
            }
            else
            {
                // Mirrors the centring used on the left layouts, measured from the right edge: the
                // date ends half the width difference short of the time's right edge.
                dateBitmapX = contentWidth - dateBitmapWidth - (timeBitmapWidth - dateBitmapWidth) / 2;
            }
            dateBitmapY = timeBitmapHeight;
        }

        int leftOverWidth = finalBGBitmap.getWidth() - contentWidth;
        int leftOverHeight = finalBGBitmap.getHeight() - contentHeight;

        // Non-transparent backgrounds centre the content in both directions; the transparent one
        // centres it only horizontally.
        int contentsXPaddingNormal = leftOverWidth / 2;
        int contentsYPaddingNormal = leftOverHeight / 2;

        int contentsXPaddingTransparent = leftOverWidth / 2;
        // The transparent variant keeps no vertical padding, so content offsets equal row numbers
        // in finalBGBitmap; the crop at the end uses the layout Y values directly and depends on
        // this being zero.
        int contentsYPaddingTransparent = 0;

        if(isTransparent){
            transparentBGUpperborder = timeBitmapY;
            if(dateBitmap != null){
                transparentBGUpperborder = Math.min(transparentBGUpperborder, dateBitmapY);
            }

            if(temperatureBitmap != null){
                transparentBGUpperborder = Math.min(transparentBGUpperborder, temperatureBitmapY);
            }

            if(weatherIcon != null){
                transparentBGUpperborder = Math.min(transparentBGUpperborder, weatherIconY);
            }

            transparentBGLowerBorder = timeBitmapY + timeBitmapHeight;
            if(dateBitmap != null){
                transparentBGLowerBorder = Math.max(transparentBGLowerBorder, dateBitmapY + dateBitmapHeight);
            }

            if(temperatureBitmap != null){
                transparentBGLowerBorder = Math.max(transparentBGLowerBorder, temperatureBitmapY + temperatureBitmapHeight);
            }

            if(weatherIcon != null){
                transparentBGLowerBorder = Math.max(transparentBGLowerBorder, weatherIconY + weatherIconHeight);
            }
        }

        int contentsXPadding;
        int contentsYPadding;

        if(isTransparent){
            contentsXPadding = contentsXPaddingTransparent;
            contentsYPadding = contentsYPaddingTransparent;
        } else{
            contentsXPadding = contentsXPaddingNormal;
            contentsYPadding = contentsYPaddingNormal;
        }

        //Draw Time bitmap if it exists
        if(timeBitmap != null)
        {
            Rect timeTargetRect = new Rect();
            timeTargetRect.left = contentsXPadding + timeBitmapX;
            timeTargetRect.top = contentsYPadding + timeBitmapY;
            timeTargetRect.right = timeTargetRect.left + timeRect.width() - 1;
            timeTargetRect.bottom = timeTargetRect.top + timeRect.height() - 1;
            canvas.drawBitmap(timeBitmap, timeRect, timeTargetRect, null);
        }

        //Draw Date bitmap if it exists
        if(dateBitmap != null)
        {
            Rect dateTargetRect = new Rect();
            dateTargetRect.left = contentsXPadding + dateBitmapX;
            dateTargetRect.top = contentsYPadding + dateBitmapY;
            dateTargetRect.right = dateTargetRect.left + dateRect.width() - 1;
            dateTargetRect.bottom = dateTargetRect.top + dateRect.height() - 1;
            canvas.drawBitmap(dateBitmap, dateRect, dateTargetRect, null);
        }

        //Draw temperature bitmap if it exists
        if(temperatureBitmap != null)
        {
            Rect temperatureTargetRect = new Rect();
            temperatureTargetRect.left = contentsXPadding + temperatureBitmapX;
            temperatureTargetRect.top = contentsYPadding + temperatureBitmapY;
            temperatureTargetRect.right = temperatureTargetRect.left + temperatureRect.width() - 1;
            temperatureTargetRect.bottom = temperatureTargetRect.top + temperatureRect.height() - 1;
            canvas.drawBitmap(temperatureBitmap, temperatureRect, temperatureTargetRect, null);
        }

        //Draw weatherIcon bitmap if it exists
        if(weatherIcon != null)
        {
            Rect iconTargetRect = new Rect();
            iconTargetRect.left = contentsXPadding + weatherIconX;
            iconTargetRect.top = contentsYPadding + weatherIconY;
            iconTargetRect.right = iconTargetRect.left + weatherRect.width() - 1;
            iconTargetRect.bottom = iconTargetRect.top + weatherRect.height() - 1;
            canvas.drawBitmap(weatherIcon, weatherRect, iconTargetRect, null);
        }

        //We also create a transparent rect if necessary
        if(isTransparent){
            // Crops the drawn background to the rows between the topmost and bottommost drawn
            // part, keeping the full width. The height is lower border minus upper border, so only
            // parts that exist count toward it.
            finalBGTransparentBitmap = Bitmap.createBitmap(finalBGBitmap, 0, transparentBGUpperborder, finalBGBitmap.getWidth(), transparentBGLowerBorder - transparentBGUpperborder);
        }
    }

    //Re-create the current weather icon
    public static void recreateWeatherIcon(Context context, int selectedLayout, int totalWidthToSplit)
    {
        boolean isWeatherEnabled = prefs.getBoolean("IsWeatherEnabled", true);

        weatherRect = new Rect(0, 0, 0, 0);

        if (isWeatherEnabled)
        {
            //Creates a new empty bitmap if needed
            if(weatherIcon == null) {
                // The icon canvas has a fixed size of 126x108. The scaled icon is drawn at 0,0 and
                // is never larger.
                weatherIcon = Bitmap.createBitmap(WEATHER_WIDTH, WEATHER_HEIGHT, Bitmap.Config.ARGB_8888);
            }
            weatherIcon.eraseColor(context.getResources().getColor(R.color.erase_color));

            //Gets the icon the is supposed to be drawn
            String weatherIconName = "design_1" + prefs.getString("WeatherIcon", "");
            int resourceIDForWeatherIcon = context.getResources().getIdentifier(weatherIconName, "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name. In that case weatherRect
            // stays empty and the icon bitmap stays erased.
            if(resourceIDForWeatherIcon > 0)
            {
                //Base the widht and height on the layout
                int neededWeatherWidth = 0;
                //Weather is above or below the rest
                if(selectedLayout == 1 || selectedLayout == 2)
                {
                    // For 1 and 2, a 360 px width gives 120x102. For 3 and 4 it gives 80x68. Both
                    // fit inside the fixed icon bitmap; wider ones are capped below.
                    neededWeatherWidth = totalWidthToSplit / 3;
                }
                //If we have the weather to the left or to the right of the content
                else if(selectedLayout == 3 || selectedLayout == 4)
                {
                    neededWeatherWidth = totalWidthToSplit * 2 / 9;
                }
                // The icon bitmap is fixed, so a wider layout keeps the icon at 126x108.
                neededWeatherWidth = Math.min(neededWeatherWidth, WEATHER_WIDTH);
                // Width to height ratio 7:6. Only layouts 1 to 4 give a non-zero width, and
                // createScaledBitmap needs a width and height above zero.
                int neededWeatherHeight = neededWeatherWidth * 6 / 7;

                Canvas cv = new Canvas(weatherIcon);

                Bitmap weatherIconBM = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), resourceIDForWeatherIcon), neededWeatherWidth, neededWeatherHeight, true);

                //Draw the scaled weather icon into the top left corner
                cv.drawBitmap(weatherIconBM, 0, 0, null);

                //The area of the bitmap that holds the icon
                weatherRect.left = 0;
                weatherRect.top = 0;
                weatherRect.right = neededWeatherWidth - 1;
                weatherRect.bottom = neededWeatherHeight - 1;
            }
        }
    }

    //Re-create the current temperature icon
    public static void recreateTemperatureBitmap(Context context, int selectedLayout, int totalWidthToSplit)
    {
        boolean isWeatherEnabled = prefs.getBoolean("IsWeatherEnabled", true);

        temperatureRect = new Rect(0, 0, 0, 0);

        if (isWeatherEnabled)
        {
            int spaceBesideDrawnTemperature = 5;

            //Base the width and height on the layout
            int neededTemperatureWidth = 0;
            //Weather is above or below the rest
            if(selectedLayout == 1 || selectedLayout == 2)
            {
                // In the stacked layouts the 5 px margin that the rect adds later is taken off
                // first, e.g. 360 / 3 - 5 = 115.
                neededTemperatureWidth = totalWidthToSplit / 3 - spaceBesideDrawnTemperature;
            }
            //If we have the weather to the left or to the right of the content
            else
            {
                neededTemperatureWidth = totalWidthToSplit * 2 / 9;
            }

            //find the desired font
            String fontPath = prefs.getString("SelectedWeatherFont", context.getResources().getStringArray(R.array.designFont)[0]);
            // Stores the default font when none is set yet, so later reads and the settings see
            // the same font.
            if(!prefs.contains("SelectedWeatherFont"))
            {
                editor = prefs.edit();
                editor.putString("SelectedWeatherFont", fontPath);
                editor.apply();
            }
            Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);

            //Create a paint object
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setSubpixelText(true);
            paint.setTypeface(tf);
            paint.setTextAlign(Paint.Align.LEFT);

            //Get the text to paint
            String temperatureScaleString = prefs.getString("TemperatureScale", "C");
            String noValueString;
            //Then it is Celsius
            if(temperatureScaleString.equalsIgnoreCase("C"))
            {
                // Placeholder such as "--°C", used until a temperature string has been stored. The
                // scale letter follows the saved scale and defaults to Celsius.
                noValueString = "--" + (char)0x00B0 + "C";
            }
            //Then it is Fahrenheit
            else
            {
                noValueString = "--" + (char)0x00B0 + "F";
            }
            String temperatureTextToPaint = prefs.getString("TemperatureValueString", noValueString);

            //Finds the best font size
            int weatherFontTextSize = findMaxFontSizeToFitWidth(temperatureTextToPaint, neededTemperatureWidth, neededTemperatureWidth, paint);
            paint.setTextSize(weatherFontTextSize);
            float textWidth = paint.measureText(temperatureTextToPaint);
            Rect textTempBounds = new Rect();
            paint.getTextBounds(temperatureTextToPaint, 0, temperatureTextToPaint.length(), textTempBounds);


            //Create the new empty bitmap
            if(temperatureBitmap == null)
            {
                // Created once at a third of the widget width. Later calls reuse it, so text wider
                // than this is clipped by the bitmap.
                temperatureBitmap = Bitmap.createBitmap(widgetWidth / 3, maxHeightForBitmaps, Bitmap.Config.ARGB_8888);
            }

            temperatureBitmap.eraseColor(context.getResources().getColor(R.color.erase_color));
            Canvas cv = new Canvas(temperatureBitmap);

            int temperatureColor = prefs.getInt("SelectedWeatherColor", context.getResources().getColor(R.color.default_weather_color));

            paint.setColor(temperatureColor);
            //TODO: color the text alpha here if needed

            cv.drawText(temperatureTextToPaint, 0, textTempBounds.height() + spaceBesideDrawnTemperature , paint);

            //The area of the bitmap that holds the text
            temperatureRect.left = 0;
            temperatureRect.top = 0;
            temperatureRect.right = (int)textWidth + spaceBesideDrawnTemperature - 1;
            // The rect covers the measured text plus a 5 px margin on the right, and the text
            // height plus 5 px above and 5 px below.
            temperatureRect.bottom = textTempBounds.height() + spaceBesideDrawnTemperature + spaceBesideDrawnTemperature - 1;
        }
    }

    //Method to Re-create the current date icon
    public static void recreateDateBitmap(Context context, int selectedLayout, int totalWidthToSplit)
    {
        boolean isDateEnabled = prefs.getBoolean("IsDateEnabled", true);

        dateRect = new Rect(0, 0, 0, 0);

        if (isDateEnabled)
        {
            int spaceBesideDrawnDate = 5;

            //find the desired font
            String fontPath = prefs.getString("SelectedDateFont", context.getResources().getStringArray(R.array.designFont)[0]);
            if(!prefs.contains("SelectedDateFont"))
            {
                editor = prefs.edit();
                editor.putString("SelectedDateFont", fontPath);
                editor.apply();
            }
            Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);

            //Create a paint object
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setSubpixelText(true);
            paint.setTypeface(tf);
            paint.setTextAlign(Paint.Align.LEFT);

            //Get the text to paint
            Date dateNow = new Date(System.currentTimeMillis());
            int selectedDateFormat = prefs.getInt("SelectedDateFormatIndex", 0);
            // The saved format index must be inside the dateFormat array, otherwise the lookup
            // throws.
            String dateTextToPaint = (String) DateFormat.format(context.getResources().getStringArray(R.array.dateFormat)[selectedDateFormat], dateNow);
            float dateToTimeWidthRatio = prefs.getFloat("SelectedDateToTimeWidth", 1);
            // The ratio defaults to 1, so by default the date is as wide as the time. For example,
            // a 240 px time and a ratio of 0.8 give 192 - 5 = 187 px.
            int dateWidth = (int)(totalWidthToSplit * dateToTimeWidthRatio);
            dateWidth = dateWidth - spaceBesideDrawnDate;

            //Finds the best font size
            int dateFontTextSize = findMaxFontSizeToFitWidth(dateTextToPaint, dateWidth, dateWidth, paint);
            paint.setTextSize(dateFontTextSize);
            float textWidth = paint.measureText(dateTextToPaint);
            Rect textDateBounds = new Rect();
            paint.getTextBounds(dateTextToPaint, 0, dateTextToPaint.length(), textDateBounds);


            //Create the new empty bitmap
            if(dateBitmap == null)
            {
                dateBitmap = Bitmap.createBitmap(widgetWidth, maxHeightForBitmaps, Bitmap.Config.ARGB_8888);
            }
            dateBitmap.eraseColor(context.getResources().getColor(R.color.erase_color));
            Canvas cv = new Canvas(dateBitmap);

            int dateColor = prefs.getInt("SelectedDateColor", context.getResources().getColor(R.color.default_date_color));

            paint.setColor(dateColor);
            //TODO: color the text alpha here if needed

            cv.drawText(dateTextToPaint, 0, textDateBounds.height() + spaceBesideDrawnDate, paint);

            //The area of the bitmap that holds the text
            dateRect.left = 0;
            dateRect.top = 0;
            dateRect.right = (int)textWidth + spaceBesideDrawnDate - 1;
            dateRect.bottom = textDateBounds.height() + spaceBesideDrawnDate + spaceBesideDrawnDate - 1;
        }
    }

    //Method for createing the time font (bitmap)
    public static void recreateTimeBitmap(Context context, int selectedLayout, int totalWidthToSplit)
    {
        timeRect = new Rect(0, 0, 0, 0);

        int spaceBesideDrawnTime = 5;

        //Get the text to paint
        Calendar cal = Calendar.getInstance();
        long timeNowLong = System.currentTimeMillis();
        cal.setTimeInMillis(timeNowLong);
        String textTimeToPaint = createTimeString(context, cal);
        String textAmPmToPaint = createAmPmString(context, cal);

        //Get the font Path
        String fontPath = prefs.getString("SelectedTimeFont", context.getResources().getStringArray(R.array.designFont)[0]);
        if(!prefs.contains("SelectedTimeFont"))
        {
            editor = prefs.edit();
            editor.putString("SelectedTimeFont", fontPath);
            editor.apply();
        }
        Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);

        //Create a paint object
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(tf);
        //Style fill is to make sure the characters are filled with the given color
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        int spaceBesideAmPm = 0;
        // The 10 px gap before am/pm is added only in 12-hour mode, where that string is not
        // empty.
        if(textAmPmToPaint.length() > 0)
        {
            spaceBesideAmPm = 10;
        }

        // The time and am/pm together may use four fifths of the given width. The height is the
        // bitmap height less 5 px above and below, e.g. 108 - 10 = 98.
        float timeFontSize = findMaxFontSizeToFitWidthOfTwoDiffStrings(textTimeToPaint, textAmPmToPaint, totalWidthToSplit * 4 / 5, maxHeightForBitmaps - spaceBesideDrawnTime - spaceBesideDrawnTime, paint);

        //The AM/PM text is a quarter of the hours:minutes font size
        paint.setTextSize(timeFontSize / 4);
        float amPmWidth = paint.measureText(textAmPmToPaint);

        paint.setTextSize(timeFontSize);
        float timeWidth = paint.measureText(textTimeToPaint);
        Rect textTimeBounds = new Rect();
        paint.getTextBounds(textTimeToPaint, 0, textTimeToPaint.length(), textTimeBounds);

        //Create the new empty bitmap
        if(timeBitmap == null){
            timeBitmap = Bitmap.createBitmap(widgetWidth, maxHeightForBitmaps, Bitmap.Config.ARGB_8888);
        }
        timeBitmap.eraseColor(context.getResources().getColor(R.color.erase_color));
        Canvas cv = new Canvas(timeBitmap);

        int timeColor = prefs.getInt("SelectedTimeColor", context.getResources().getColor(R.color.default_time_color));

        //Add the hours and minutes
        paint.setColor(timeColor);
        //TODO: color the text alpha here if needed

        cv.drawText(textTimeToPaint, 0, textTimeBounds.height() + spaceBesideDrawnTime, paint);

        //Add the AM or PM string if it is needed
        paint.setTextSize(timeFontSize / 4);
        // Placed right after the digits. Its baseline sits at a quarter of the digit height, so it
        // lines up near the top of the digits.
        cv.drawText(textAmPmToPaint, timeWidth + spaceBesideAmPm, textTimeBounds.height() / 4 + spaceBesideDrawnTime, paint);

        //Set the area of the bitmap that holds the time
        timeRect.left = 0;
        timeRect.top = 0;
        // Spans the digits, the gap and the am/pm text, plus a 5 px right margin.
        timeRect.right = (int)(timeWidth + spaceBesideAmPm + amPmWidth) + spaceBesideDrawnTime - 1;
        timeRect.bottom = textTimeBounds.height() + spaceBesideDrawnTime + spaceBesideDrawnTime - 1;
    }

    //Create a string with the hours and mins (Example 12:45) depending on if it is 24 hour sytle or not
    public static String createTimeString(Context context, Calendar cal)
    {
        // Holds "HH:mm" with each part padded to two digits, e.g. 09:05. In 12-hour mode midnight
        // and noon show as 12.
        StringBuilder timeStringBuilder = new StringBuilder(5);

        //24 hour mode
        if (is24HourMode(context))
        {
            //Prefix the timeStringBuilder with 0 so as to have nice looking hours
            //(And there is a possibility for 00:21 for example, therefore we check it here
            if(cal.get(Calendar.HOUR_OF_DAY) < 10)
            {
                timeStringBuilder.append("0");
            }
            timeStringBuilder.append(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
        }
        //AM/PM mode
        else
        {
            //Midnight and noon are shown as 12
            if(cal.get(Calendar.HOUR) == 0)
            {
                timeStringBuilder.append("12");
            }
            else {
                //Prefix the timeStringBuilder with 0 so as to have nice looking hours
                if (cal.get(Calendar.HOUR) < 10) {
                    timeStringBuilder.append("0");
                }
                timeStringBuilder.append(String.valueOf(cal.get(Calendar.HOUR)));
            }
        }
        timeStringBuilder.append(":");

        //Prefix the timeStringBuilder with 0 so as to have nice looking minutes
        if(cal.get(Calendar.MINUTE) < 10)
        {
            timeStringBuilder.append("0");
        }
        timeStringBuilder.append(String.valueOf(cal.get(Calendar.MINUTE)));

        return timeStringBuilder.toString();
    }

    //Create am and pm strings depending on 24 hour or 12 hour style
    public static String createAmPmString(Context context, Calendar cal)
    {
        // In 24-hour mode the string is empty, so nothing extra is drawn or measured.
        return is24HourMode(context) ? EMPTY_STRING : (cal.get(Calendar.AM_PM) == Calendar.AM) ? AM_STRING : PM_STRING;
    }

    //Gets the maximum font size which is needed to draw the desired textToPaint with the given paintBrush into the given widthToFit without exeeding the max height
    //meaning the textToPaint should look as large as possible with size < heightToFit, size < widthToFit
    public static int findMaxFontSizeToFitWidth(String textToPaint, int widthToFit, int heightToFit, Paint paintBrush)
    {
        // Starts at 10 with steps of 50, so the first size tried is 60. On overshoot the step is
        // undone and halved (50, 25, 12, 6, 3, 1, 0) until it reaches zero or a limit is met
        // exactly. For example, 60 fits and 110 is too big, so the search goes back to 60 and
        // tries 85.
        int textSizeInt = 10;
        Rect textBounds = new Rect();
        int tempStepSize = 50;

        do
        {
            textSizeInt = textSizeInt + tempStepSize;
            paintBrush.setTextSize(textSizeInt);
            paintBrush.getTextBounds(textToPaint, 0, textToPaint.length(), textBounds);
            //We only measure the output to see if the width of the text is smaller and height as well
            //to actually see if we found the best size for this textToPaint and given widthToFit and heightToFit
            // criteria (see what happens with the characters in the widgets (like g letter etc))
            if(textBounds.width() > widthToFit || textBounds.height() > heightToFit)
            {
                textSizeInt = textSizeInt - tempStepSize;
                //Decrease stepsize
                tempStepSize = tempStepSize / 2;
                paintBrush.setTextSize(textSizeInt);
                paintBrush.getTextBounds(textToPaint, 0, textToPaint.length(), textBounds);
            }
        }
        while (tempStepSize > 0 && textBounds.width() < widthToFit && textBounds.height() < heightToFit);

        // One size below the last fitting size, as margin. The search never goes below 10, so the
        // result is at least 9 even when nothing fits.
        textSizeInt = textSizeInt - 1;

        return textSizeInt;
    }

    /* Gets the maximum font size which is needed to draw the desired textToPaint with the given paintBrush into the given widthToFit without exeeding the max height
     meaning the textToPaint should look as large as possible with size < heightToFit, size < widthToFit */
    public static int findMaxFontSizeToFitWidthOfTwoDiffStrings(String firstTextToPaint, String secondTextToPaint, int widthToFit, int heightToFit, Paint paintBrush)
    {
        // Same search starting at 20, so the first size tried is 70. The second string is measured
        // at a quarter of the size, with integer division, matching how am/pm is drawn. Only the
        // first string's height is checked. The result is at least 19.
        int textSizeInt = 20;
        Rect firstTextBounds = new Rect();
        Rect secondTextBounds = new Rect();
        int tempStepSize = 50;

        do
        {
            textSizeInt = textSizeInt + tempStepSize;
            paintBrush.setTextSize(textSizeInt);
            paintBrush.getTextBounds(firstTextToPaint, 0, firstTextToPaint.length(), firstTextBounds);
            paintBrush.setTextSize(textSizeInt / 4);
            paintBrush.getTextBounds(secondTextToPaint, 0, secondTextToPaint.length(), secondTextBounds);
            //We only measure the output to see if the width of the text is smaller and height as well
            //to actually see if we found the best size for this textToPaint and given widthToFit and heightToFit
            // criteria (see what happens with the characters in the widgets (like g letter etc))
            if(firstTextBounds.width() + secondTextBounds.width() > widthToFit || firstTextBounds.height() > heightToFit)
            {
                textSizeInt = textSizeInt - tempStepSize;
                //Decrease stepsize
                tempStepSize = tempStepSize / 2;
                paintBrush.setTextSize(textSizeInt);
                paintBrush.getTextBounds(firstTextToPaint, 0, firstTextToPaint.length(), firstTextBounds);
                paintBrush.setTextSize(textSizeInt / 4);
                paintBrush.getTextBounds(secondTextToPaint, 0, secondTextToPaint.length(), secondTextBounds);
            }
        }
        while (tempStepSize > 0 && firstTextBounds.width() + secondTextBounds.width() < widthToFit && firstTextBounds.height() < heightToFit);

        textSizeInt = textSizeInt - 1;

        return textSizeInt;
    }

    public static boolean is24HourMode(Context context)
    {
        // A stored preference wins over the system 24-hour setting. The true default is never
        // used, because the key is checked first.
        if (prefs.contains("Is24Hour"))
        {
            return prefs.getBoolean("Is24Hour", true);
        } else
        {
            return DateFormat.is24HourFormat(context);
        }
    }
}
