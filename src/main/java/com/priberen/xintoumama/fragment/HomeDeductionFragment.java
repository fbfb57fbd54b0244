package com.priberen.xintoumama.fragment;

import android.support.v4.app.Fragment;

/*******************************************************************************
 * 功能：积分
 ******************************************************************************/
public class HomeDeductionFragment extends Fragment {

}
