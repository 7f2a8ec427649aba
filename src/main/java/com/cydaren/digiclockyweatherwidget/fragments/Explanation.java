package com.cydaren.digiclockyweatherwidget.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydaren.digiclockyweatherwidget.R;

public class Explanation extends Fragment
{
	View rootView;
	
	public static final int android23LayoutId = R.layout.fragment_exp_android_2_3;
	public static final int htcLayoutId = R.layout.fragment_exp_htc;
	public static final int huaweiLayoutId = R.layout.fragment_exp_huawei;
	public static final int samsungLayoutId = R.layout.fragment_exp_samsung;
	public static final int sonyLayoutId = R.layout.fragment_exp_sony;
	
	/**
	 * Must hold one of the layout constants above before the view is created. It is not read from
	 * the arguments bundle; the saved state keeps it for a page that the system recreates.
	 */
	public int layoutId;
	
	public Explanation()
	{
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			layoutId = savedInstanceState.getInt("layoutId", layoutId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(layoutId, container, false);
		
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("layoutId", layoutId);
	}
	
}
