/*
 * One page of the guide, showing the image whose resource id it was given. On page 4 only, a tap
 * on a second image leaves the guide. Page and image come from the arguments read in
 * onViewCreated, so an instance re-created through the empty constructor behaves the same. The
 * "flag" preference in "info" records whether the guide has already led the user to LoginActivity.
 */
package com.galdeto.bbyclient.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdeto.bbyclient.R;

/**
 * Loading页面设置
 */
public class LoadingFragment extends Fragment {

    private Context context;
    private int page;
    private ViewPager controlViewpager;
    private ImageView ty,load;
    private int rsid;

    /**
     * page and rsid also go into the arguments, so an instance that the system re-creates through
     * the empty constructor shows the same image and keeps the tap action.
     */
    @SuppressLint("ValidFragment")
    public LoadingFragment(int page,Context context,ViewPager controlViewpager,int rsid) {
        this.page=page;
        this.context=context;
        this.controlViewpager=controlViewpager;
        this.rsid=rsid;
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putInt("rsid", rsid);
        setArguments(args);
    }

    public LoadingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loading,container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // These lines overwrite the fields set by the constructor with the argument values, so
        // both ways of creating the page use the same numbers.
        page = getArguments().getInt("page");
        rsid = getArguments().getInt("rsid");
        ty=(ImageView)view.findViewById(R.id.iv_ty);
        load=(ImageView)view.findViewById(R.id.iv_load);
        ty.setImageResource(rsid);
        // Pages are numbered from 1, so 4 is the last of the four images in LoadingActivity, and
        // earlier pages get no listener.
        if(page == 4) {
            load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sp = getActivity().getSharedPreferences("info", Context.MODE_PRIVATE);
                    // flag defaults to true, so the first tap, when the key is absent, takes the
                    // else branch: it stores false, opens LoginActivity and closes the guide. Once
                    // false is stored, later taps only close the guide.
                    boolean flag = sp.getBoolean("flag", true);
                    if (!flag) {
                        getActivity().finish();
                    } else {
                        SharedPreferences.Editor edit=sp.edit();
                        edit.putBoolean("flag",false);
                        // commit writes synchronously, so false is stored before LoginActivity
                        // starts.
                        edit.commit();

                        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    }
                }
            });
        }
    }
}
