/*
 * All profile reads go through SettingMainPresenter. userProfile answers via getUserProfile, which
 * fills the six text views. checkProfile answers via checkUserProfile, which fills them too, then
 * starts EmailActivity or DutyActivity under REQUEST_EDIT; a RESULT_OK from that screen triggers
 * another read. The presenter lives between register and unRegister. Sign-out observes a
 * SystemSettingViewModel scoped to this fragment and always ends in onAutoLogin, which clears
 * CurrentUser and restarts the task at UserLoginActivity.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.jaldevo.lib.base.BaseFragment;
import com.jaldevo.lib.base.service.web.Resource;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.login.UserLoginActivity;
import com.jaldevo.zqt.gov.baseapp.ui.setting.favorite.FavouriteTabActivity;
import com.jaldevo.zqt.gov.baseapp.ui.setting.focus.FocusTabActivity;
import com.jaldevo.zqt.gov.baseapp.ui.setting.pinfo.duty.DutyActivity;
import com.jaldevo.zqt.gov.baseapp.ui.setting.pinfo.email.EmailActivity;
import com.jaldevo.zqt.gov.baseapp.ui.setting.system.SystemSettingViewModel;

/**
 * The me tab (of UserMainActivity2; SettingMainFragment2 is UserMainActivity's): the user's
 * profile, the edits of unit, job, ID number and e-mail (each reads the profile afresh, then opens
 * its edit screen; the profile is read again when the edit is saved), favourites, follows, and
 * sign-out (push logout through SystemSettingViewModel, then back to the login screen).
 */
public class SettingMainFragment extends BaseFragment implements SettingMainContract.View {

    /** Edit commands; the unit, job and ID ones are DutyActivity's "type" values. */
    static final String CMD_UNIT = "0";
    static final String CMD_JOB = "1";
    static final String CMD_ID_CARD = "2";
    /**
     * This is the only command that is not a number. checkUserProfile tests for it first, because
     * every other command goes through Integer.parseInt and a non-numeric one would throw
     * NumberFormatException there.
     */
    static final String CMD_EMAIL = "email";
    /**
     * onActivityResult only reacts to this request code.
     */
    private static final int REQUEST_EDIT = 100;

    /**
     * The presenter is created with the fragment, but it only calls back into this view after
     * register attaches it.
     */
    private final SettingMainPresenter presenter = new SettingMainPresenter();
    private TextView nameTv;
    private TextView phoneTv;
    private TextView unitTv;
    private TextView jobTv;
    private TextView idCardTv;
    private TextView emailTv;

    @Override
    public void register() {
        super.register();
        presenter.attachView(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        presenter.detachView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_main_frag, container, false);
        nameTv = view.findViewById(R.id.setting_main_name);
        phoneTv = view.findViewById(R.id.setting_main_phone);
        unitTv = view.findViewById(R.id.setting_main_unit_tv);
        jobTv = view.findViewById(R.id.setting_main_job_tv);
        idCardTv = view.findViewById(R.id.setting_main_idcard_tv);
        emailTv = view.findViewById(R.id.setting_main_email_tv);
        // Each row passes its command, which comes back unchanged as cmdId in checkUserProfile.
        view.findViewById(R.id.setting_main_unit).setOnClickListener(v -> presenter.checkProfile(getContext(), CMD_UNIT));
        view.findViewById(R.id.setting_main_job).setOnClickListener(v -> presenter.checkProfile(getContext(), CMD_JOB));
        view.findViewById(R.id.setting_main_idcard).setOnClickListener(v -> presenter.checkProfile(getContext(), CMD_ID_CARD));
        view.findViewById(R.id.setting_main_email).setOnClickListener(v -> presenter.checkProfile(getContext(), CMD_EMAIL));
        view.findViewById(R.id.setting_main_favourite).setOnClickListener(
                v -> startActivity(new Intent(getContext(), FavouriteTabActivity.class)));
        view.findViewById(R.id.setting_main_focus).setOnClickListener(
                v -> startActivity(new Intent(getContext(), FocusTabActivity.class)));
        view.findViewById(R.id.setting_main_logout).setOnClickListener(v -> logout());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first read happens only once the views exist; getUserProfile ignores answers that
        // arrive before that.
        showUser();
    }

    /** The tab is added hidden and shown on tap: show the profile as it is now. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only showing the tab triggers a read; hiding it does nothing.
        if (!hidden) {
            showUser();
        }
    }

    private void showUser() {
        // The user id is read at each call, so the request always targets whoever is signed in at
        // that moment.
        presenter.userProfile(CurrentUser.getCurrentUser().getUserDetails().getUserId());
    }

    @Override
    public void getUserProfile(UserInfoData userProfile) {
        // A null profile, or an answer arriving before onCreateView, leaves the views unchanged.
        // nameTv stands in for all six views because they are assigned together.
        if (userProfile == null || nameTv == null) {
            return;
        }
        nameTv.setText(userProfile.getNickName());
        phoneTv.setText(userProfile.getPhone());
        unitTv.setText(userProfile.getUnit());
        jobTv.setText(userProfile.getJob());
        idCardTv.setText(userProfile.getIdCard());
        emailTv.setText(userProfile.getEmail());
    }

    @Override
    public void checkUserProfile(UserInfoData userProfile, String cmdId) {
        // The fresh values are displayed first, so the tab stays current even if the edit is
        // cancelled.
        getUserProfile(userProfile);
        Intent intent;
        // For example, "email" opens EmailActivity with the email extra, null if there is no
        // profile. "1" opens DutyActivity with type 1 and the job as its value.
        if (CMD_EMAIL.equals(cmdId)) {
            intent = new Intent(getContext(), EmailActivity.class);
            intent.putExtra("email", userProfile == null ? null : userProfile.getEmail());
        } else {
            intent = new Intent(getContext(), DutyActivity.class);
            intent.putExtra("type", Integer.parseInt(cmdId));
            // Without a profile, DutyActivity gets the type but no "value" extra.
            if (userProfile != null) {
                intent.putExtra("value", CMD_UNIT.equals(cmdId) ? userProfile.getUnit()
                        : CMD_JOB.equals(cmdId) ? userProfile.getJob() : userProfile.getIdCard());
            }
        }
        // Starting the activity from the fragment routes the result to this fragment's
        // onActivityResult.
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit, or any other request code, leaves the display as it is.
        if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
            showUser();
        }
    }

    /**
     * Unbinds this device from push for the user, then signs out whatever the answer: a failed
     * unbinding is told, but doesn't keep the user signed in.
     */
    private void logout() {
        SystemSettingViewModel model = new ViewModelProvider(this).get(SystemSettingViewModel.class);
        // The observer is bound to the view lifecycle. Every value posted ends in onAutoLogin;
        // ERROR only adds a toast before it.
        model.getMutableLiveData().observe(getViewLifecycleOwner(), resource -> {
            if (resource.getStatus() == Resource.ERROR) {
                ToastUtil.showCenterToast(resource.getMsg());
            }
            onAutoLogin();
        });
        // The progress indicator shown here is dismissed in onAutoLogin, which every posted value
        // reaches.
        showProgress();
        model.logout();
    }

    /** Clears the signed-in user and starts over at the login screen. */
    @Override
    public void onAutoLogin() {
        dismissProgress();
        CurrentUser.getCurrentUser().removeCurrentUser();
        Intent intent = new Intent(getContext(), UserLoginActivity.class);
        // Clearing the task removes the main screens, so Back cannot return to them after
        // sign-out.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        requireActivity().finish();
    }
}
