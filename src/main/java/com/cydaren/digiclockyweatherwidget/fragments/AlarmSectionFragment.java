/*
 * Builds the alarm tab: a time picker preset to the current hour, a message field, and a button
 * that hands the chosen time and message to the system alarm app. onCreateView measures the
 * container, picker and field before layout, and findNewScale turns the container's measured size
 * and the screen width into one scale factor. That factor enlarges the picker and the text of both
 * the field and the button. While the tab is visible it also relabels a button owned by the
 * hosting activity.
 */
package com.cydaren.digiclockyweatherwidget.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cydaren.digiclockyweatherwidget.R;
import com.cydaren.digiclockyweatherwidget.customComponents.GfxCreator;

import java.util.Calendar;

public class AlarmSectionFragment extends Fragment 
{
    final int layoutId = R.layout.fragment_alarm;
    View rootView;      
    EditText alarmEditText;
    static SharedPreferences prefs;
    Button exitButton, setAlarmButton;
    RelativeLayout alarmContainer;
    TimePicker tp;

    public AlarmSectionFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {	    	
        rootView = inflater.inflate(layoutId, container, false);
        // Static field shared by all instances; Is24Hour defaults to true when it was never
        // stored.
        prefs = getActivity().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        
        exitButton = (Button) getActivity().findViewById(R.id.setAllBtn);
        
        tp = (TimePicker) rootView.findViewById(R.id.alarmTimePicker);
        tp.setIs24HourView(prefs.getBoolean("Is24Hour", true));  

        Calendar cal = Calendar.getInstance();
        tp.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        
        alarmEditText = (EditText) rootView.findViewById(R.id.alarmEditText);
        // measure(0, 0) measures with unspecified bounds, giving each view its natural size now,
        // because findNewScale needs measured sizes before any layout pass.
        alarmEditText.measure(0, 0);
        
        alarmContainer = (RelativeLayout)rootView.findViewById(R.id.alarmTimePickerContainer);
        alarmContainer.measure(0, 0);
        
        tp.measure(0, 0);
        
        float newTimePickerScale = findNewScale();
        rescaleTimePicker(tp, newTimePickerScale);
        
        float editTextSize = alarmEditText.getTextSize();
        float newEditTextSize = editTextSize * newTimePickerScale;
        // getTextSize returns pixels while setTextSize(float) takes scaled units, so the enlarged
        // pixel size is divided by GfxCreator.scale before being passed in; e.g. 20 px times a
        // scale of 1.62 gives 32.4 px.
        alarmEditText.setTextSize(newEditTextSize / GfxCreator.scale);
        
        setAlarmButton = (Button) rootView.findViewById(R.id.alarmBtn);
        float buttonTextSize = setAlarmButton.getTextSize();
        float newButtonTextSize = buttonTextSize * newTimePickerScale;
        setAlarmButton.setTextSize(newButtonTextSize / GfxCreator.scale);
        setAlarmButton.setOnClickListener(new View.OnClickListener()
        {				
            @Override
            public void onClick(View v)
            {
                SetAlarm(tp.getCurrentHour(), tp.getCurrentMinute());
            }
        });
        
        return rootView;
    }
    
    
    /**
     * Example: container 300 wide and 400 high, screen 1080 wide: the larger aspect is 1.33,
     * desired height 810, X scale 1080/300*0.8 = 2.88, Y scale 810/400*0.8 = 1.62, so 1.62 is
     * returned; the 0.8 leaves a margin around the picker.
     */
    private float findNewScale()
    {
        float aspect1 = (float)alarmContainer.getMeasuredWidth() / alarmContainer.getMeasuredHeight();
        float aspect2 = (float)alarmContainer.getMeasuredHeight() / alarmContainer.getMeasuredWidth();
        float maxAspect = Math.max(aspect1, aspect2);
        float desiredHeight = GfxCreator.screenWidth / maxAspect;
        
        float newTimePickerScaleX = (float)GfxCreator.screenWidth / alarmContainer.getMeasuredWidth() * 0.8f;
        float newTimePickerScaleY = desiredHeight / alarmContainer.getMeasuredHeight() * 0.8f;
        float minScale = Math.min(newTimePickerScaleX, newTimePickerScaleY);
        return minScale;
    }
    
    private void rescaleTimePicker(TimePicker tp, float newScale)
    {
        // Below API 16 the picker keeps its laid-out size, while the text sizes are still scaled.
        if(Build.VERSION.SDK_INT >= 16)
        {
            tp.setScaleX(newScale);
            tp.setScaleY(newScale);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Acts only while the fragment is added and shown; the activity button reads exit while
        // this tab is visible and returns to the set-all text when the tab becomes hidden.
        if (isVisible())
        {
        	if(exitButton != null)
        	{
        		exitButton.setText(R.string.exit_string);
        	}
        	
            if (!isVisibleToUser)   // If we are becoming invisible, then...
            {
            	if(exitButton != null)
            	{
            		exitButton.setText(R.string.set_all_string);
            	}
            }
        }
    }

    void SetAlarm(int hour, int minutes)
    {
        // Any failure to start the alarm activity, such as no app handling ACTION_SET_ALARM, is
        // caught and reported as a long toast instead of crashing.
        try
        {
            Intent i = new Intent(AlarmClock.ACTION_SET_ALARM);
            i.putExtra(AlarmClock.EXTRA_MESSAGE, alarmEditText.getText().toString());
            i.putExtra(AlarmClock.EXTRA_HOUR, hour);
            i.putExtra(AlarmClock.EXTRA_MINUTES, minutes);
            startActivity(i);
        }
        catch(Exception ex)
        {
            Toast.makeText(getActivity(), getString(R.string.set_alarm_error_string), Toast.LENGTH_LONG).show();
        }
    }
}
