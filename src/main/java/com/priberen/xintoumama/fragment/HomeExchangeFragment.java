package com.priberen.xintoumama.fragment;

import android.support.v4.app.Fragment;

/*******************************************************************************
 * 功能：兑换
 ******************************************************************************/
public class HomeExchangeFragment extends Fragment {

}
