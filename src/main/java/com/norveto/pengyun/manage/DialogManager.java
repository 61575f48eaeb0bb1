/*
 * Builds and shows the app's pop-up dialogs from a Context: a one-button notice, a two-button
 * prompt that leads to login, activation or exit, a sex picker and a photo-source picker.
 * getInstance hands out one shared instance, so every caller shares the inflater, the held notice
 * dialog and the isSuccess flag. Each method inflates its layout and wires click listeners that
 * dismiss the dialog before acting. It then calls show() and only afterwards sizes the window
 * through MyUtil. The sex and photo pickers cast the context to PersonActivity and call back into
 * it, so they work only from that screen.
 */
package com.norveto.pengyun.manage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.activity.ActiveActivity;
import com.norveto.pengyun.activity.LoginActivity;
import com.norveto.pengyun.activity.PersonActivity;
import com.norveto.pengyun.base.BaseActivity;
import com.norveto.pengyun.util.MyUtil;
import com.norveto.pengyun.util.ValidateUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * Dialog管理类
 * 
 */
public class DialogManager {
    /** 单例对象 */
    private static DialogManager dialogManager = null;
    /** 同步锁 */
    private static Lock lock = new ReentrantLock();
    
    /**
     * Every dialog method overwrites this from the context it is given, so it carries nothing from
     * one call to the next.
     */
    private LayoutInflater inflater;
    /** dialog对象 */
    private Dialog pwdDialog;
    
    /** 登陆状态 */
    public static final int WHAT_LOGIN = 1;
    /** 激活状态 */
    public static final int WHAT_VIP = 2;
    /** 登陆且激活状态 */
    public static final int WHAT_STATUS = 3;
    /** 重置成功，关闭对话框时结束当前页 */
    public static final int WHAT_RESETSUCCESS = 4;
    /** vip状态的播放 */
    public static final int WHAT_VIP_PLAY = 5;
    /** 退出 */
    public static final int WHAT_EXIT = 6;
    
    /**
     * The two buttons of the dialog from setOpenDialog set this: true after the confirm button,
     * false after cancel. Because it belongs to the shared instance, one dialog's choice stays
     * visible to the next until setOpenDialog resets it.
     */
    private boolean isSuccess = false;

    /**
     * 
     * 单例模式
     * 
     * 
     */
    public static DialogManager getInstance() {
        // Double-checked creation. The outer check skips the lock once the instance exists. The
        // check repeated under the lock stops two threads that both saw it missing from each
        // creating one.
        if (ValidateUtils.isNullStr(dialogManager)) {
            lock.lock();
            if (ValidateUtils.isNullStr(dialogManager))
                dialogManager = new DialogManager();
            lock.unlock();
        }
        return dialogManager;
    }

    /**
     * 
     * @param middleBtn 中间按钮为空则不显示
     * @return
     */
    public Dialog setPwdDialog(final Context context, String msg, String middleBtn, final int what) {
        // Shows a single-button notice and returns it, or returns null when the context check
        // fails. Only one notice is kept in pwdDialog: a notice still open is dismissed and
        // replaced, so calling twice leaves one on screen. Only WHAT_RESETSUCCESS changes
        // behaviour here: closing the notice by button or by Back then also finishes the calling
        // screen, which must be a BaseActivity or the cast throws.
        Dialog result = null;
        if (!ValidateUtils.isNullStr(context)) {
            if (!ValidateUtils.isNullStr(pwdDialog)) {
                pwdDialog.dismiss();
                pwdDialog = null;
            }
            inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.dialog_status_notice, null);
            pwdDialog = new Dialog(context, R.style.DialogTheme);

            final Button btCancel = (Button) dialogView.findViewById(R.id.dialog_status_cancel);
            final Button btLogin = (Button) dialogView.findViewById(R.id.dialog_status_login);
            final Button btCenter = (Button) dialogView.findViewById(R.id.dialog_status_center);

            // Both side buttons of the shared layout are hidden, so at most the centre button is
            // shown.
            btCancel.setVisibility(View.GONE);
            btLogin.setVisibility(View.GONE);

            // With middleBtn empty the notice shows no button, and the Back handling below still
            // closes it.
            if (ValidateUtils.isNullStr(middleBtn)) {
                btCenter.setVisibility(View.GONE);
            } else {
                btCenter.setVisibility(View.VISIBLE);
                btCenter.setText(middleBtn);
            }

            // 文字提醒
            final TextView notice = (TextView) dialogView.findViewById(R.id.dialog_status_content);
            // msg is parsed as HTML, so tags in it are rendered as formatting rather than shown as
            // text.
            notice.setText(Html.fromHtml(msg));
            // Line height becomes 1.5 times the font's normal spacing, with no fixed amount added.
            notice.setLineSpacing(0, 1.5f);

            btCenter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The field is read when the button is pressed. A newer notice dismisses this
                    // one first, so whenever this button can be pressed the field still refers to
                    // this dialog.
                    pwdDialog.dismiss();
                    if (what == WHAT_RESETSUCCESS) {
                        BaseActivity activity = (BaseActivity) context;
                        activity.finish();
                    }

                }
            });

            pwdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only Back closes the notice, once, when it is let go.
                    if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                        return false;
                    }
                    dialog.dismiss();
                    if (what == WHAT_RESETSUCCESS) {
                        BaseActivity activity = (BaseActivity) context;
                        activity.finish();
                    }
                    // Returns false even after handling Back, so the event is not marked as
                    // consumed and still passes on to the dialog's default key handling.
                    return false;
                }
            });
            pwdDialog.setContentView(dialogView);
            pwdDialog.show();
            MyUtil util = MyUtil.getInstance();
            // Sizing comes after show(), so it acts on the window of a dialog that is already on
            // screen.
            util.setDialogWidth(context, pwdDialog, 320, 220);
            result = pwdDialog;
        }

        return result;
    }

    /**
     * 登录/激活/退出提示dialog
     * 
     * @param context
     * @param what
     * @return
     */
    public boolean setOpenDialog(final Context context, String msg, final int what) {
        // Shows a cancel/confirm prompt whose labels and confirm action depend on what. Confirm
        // opens ActiveActivity for WHAT_VIP or WHAT_VIP_PLAY and LoginActivity for WHAT_STATUS or
        // WHAT_LOGIN. For WHAT_EXIT it finishes the context, which must then be an Activity. Any
        // other value just closes the dialog.
        boolean success = false;
        if (!ValidateUtils.isNullStr(context)) {
            // This dialog's choice is not made yet; an earlier dialog's one does not count.
            isSuccess = false;
            inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.dialog_status_notice, null);
            final Dialog dialog = new Dialog(context, R.style.DialogTheme);

            final Button btCancel = (Button) dialogView.findViewById(R.id.dialog_status_cancel);
            final Button btLogin = (Button) dialogView.findViewById(R.id.dialog_status_login);
            final Button btCenter = (Button) dialogView.findViewById(R.id.dialog_status_center);

            btCenter.setVisibility(View.GONE);
            btLogin.setVisibility(View.VISIBLE);
            btCancel.setVisibility(View.VISIBLE);
            // WHAT_LOGIN and any value outside these four match no branch, so both buttons keep
            // the text set in the layout.
            if (what == WHAT_VIP) {
                btCancel.setText("随便逛逛");
                btLogin.setText("马上激活");
            } else if (what == WHAT_STATUS) {
                btCancel.setText("取消");
                btLogin.setText("登录");
            } else if (what == WHAT_VIP_PLAY) {
                btCancel.setText("取消");
                btLogin.setText("激活");
            } else if (what == WHAT_EXIT) {
                btCancel.setText("取消");
                btLogin.setText("退出");
            }

            // 文字提醒
            final TextView notice = (TextView) dialogView.findViewById(R.id.dialog_status_content);
            notice.setText(Html.fromHtml(msg));
            notice.setLineSpacing(0, 1.5f);

            btCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    isSuccess = false;
                }
            });

            btLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the next screen starts or the Activity
                    // finishes, so it does not outlive the window it is attached to.
                    dialog.dismiss();
                    isSuccess = true;
                    if (what == WHAT_VIP || what == WHAT_VIP_PLAY) {
                        context.startActivity(new Intent(context, ActiveActivity.class));
                    } else if (what == WHAT_STATUS || what == WHAT_LOGIN) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else if (what == WHAT_EXIT) {
                        // Only this branch casts: a Context that is not an Activity throws
                        // ClassCastException here.
                        Activity act = (Activity) context;
                        act.finish();
                    }
                }
            });
            dialog.setContentView(dialogView);
            dialog.show();
            MyUtil util = MyUtil.getInstance();
            util.setDialogWidth(context, dialog, 320, 220);
            success = isSuccess;
        }
        return success;
    }

    /**
     * 个人信息 更改性别
     * 
     * @param context
     * @param pos 当前性别 0：男 1：女
     * @param personSexSelect
     */
    public void setSexDialog(final Context context, int pos, final TextView personSexSelect) {
        // Shows a two-choice sex picker on the PersonActivity that owns context; the cast just
        // below throws for any other context. Picking a row or its radio button does four things
        // in order: stores 0 or 1 in activity.sex, sends it through activity.request, marks the
        // choice and closes the dialog.
        if (!ValidateUtils.isNullStr(context)) {
            inflater = LayoutInflater.from(context);
            final PersonActivity activity = (PersonActivity) context;
            View dialogView = inflater.inflate(R.layout.dialog_set_sex, null);
            final Dialog dialog = new Dialog(context, R.style.DialogTheme);
            // 点击外面时对话框取消
            dialog.setCanceledOnTouchOutside(true);
            final RadioButton dialogSexBtnMan = (RadioButton) dialogView.findViewById(R.id.dialogSexBtnMan);
            final RadioButton dialogSexBtnWoman = (RadioButton) dialogView.findViewById(R.id.dialogSexBtnWoman);
            RelativeLayout dialogSexManRl = (RelativeLayout) dialogView.findViewById(R.id.dialogSexManRl);
            RelativeLayout dialogSexWomanRl = (RelativeLayout) dialogView.findViewById(R.id.dialogSexWomanRl);
            // 根据当前性别设置选中状态
            switch (pos) {
                // Only pos 1 preselects the second button. 0, 2 and every other value, negative
                // ones included, preselect the first.
                case 0:
                    setBtnCheckedStatus(dialogSexBtnMan, dialogSexBtnWoman);
                    break;
                case 1:
                    setBtnCheckedStatus(dialogSexBtnWoman, dialogSexBtnMan);
                    break;
                case 2:
                    setBtnCheckedStatus(dialogSexBtnMan, dialogSexBtnWoman);
                    break;
                default:
                    setBtnCheckedStatus(dialogSexBtnMan, dialogSexBtnWoman);
                    break;
            }
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row and the radio button of the same choice share a case, so tapping
                    // either does the same thing.
                    switch (v.getId()) {
                        case R.id.dialogSexManRl:
                        case R.id.dialogSexBtnMan:
                            activity.sex = 0;
                            activity.request(activity.sex);
                            setBtnCheckedStatus(dialogSexBtnMan, dialogSexBtnWoman);
                            dialog.dismiss();
                            break;
                        case R.id.dialogSexWomanRl:
                        case R.id.dialogSexBtnWoman:
                            activity.sex = 1;
                            activity.request(activity.sex);
                            setBtnCheckedStatus(dialogSexBtnWoman, dialogSexBtnMan);
                            dialog.dismiss();
                            break;
                        default:
                            activity.sex = 0;
                            dialog.dismiss();
                            break;
                    }
                }
            };
            dialogSexBtnMan.setOnClickListener(onClick);
            dialogSexBtnWoman.setOnClickListener(onClick);
            dialogSexManRl.setOnClickListener(onClick);
            dialogSexWomanRl.setOnClickListener(onClick);

            dialog.setContentView(dialogView);
            dialog.show();
            MyUtil.getInstance().setDialogWidth(context, dialog, 280, 160);
        }
    }

    /**
     * 设置单选按钮
     * 
     * @param checkedBtn
     * @param unCheckedBtn
     */
    private static void setBtnCheckedStatus(RadioButton checkedBtn, RadioButton unCheckedBtn) {
        // Sets both states outright so that exactly one button of the pair is checked. Callers
        // pass the chosen button first.
        checkedBtn.setChecked(true);
        unCheckedBtn.setChecked(false);
    }

    /**
     * 拍照 / 图库 / 取消 窗口
     * 
     * @param context
     * @param personModifyingPhoto 个人信息页的加载中动图
     * @param personModifyPhoto 个人信息页的头像
     */
    public Dialog setPhotoDialog(final Context context, final ImageView personModifyingPhoto, final TextView personModifyPhoto) {
        // Shows a camera / gallery / cancel picker for PersonActivity and returns it, or returns
        // null when the context check fails. Every button, cancel included, restores the two given
        // views through setPhotoNotice before closing. Camera and gallery first hand off to
        // activity.photoClick or activity.imgClick.
        Dialog dialog = null;
        if (!ValidateUtils.isNullStr(context)) {
            inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.dialog_set_photo, null);
            // dialog is assigned twice, so it is not effectively final and the listener below
            // cannot capture it. The listener closes this final copy instead.
            final Dialog dialogToDismiss = new Dialog(context, R.style.DialogTheme);
            dialog = dialogToDismiss;
            // 点击外面时对话框取消
            dialog.setCanceledOnTouchOutside(true);
            Button dialogCamera = (Button) dialogView.findViewById(R.id.dialogCamera);
            Button dialogPhoto = (Button) dialogView.findViewById(R.id.dialogPhoto);
            Button dialogCancel = (Button) dialogView.findViewById(R.id.dialogCancel);

            final PersonActivity activity = (PersonActivity) context;
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.dialogCamera:// 拍照
                            activity.photoClick();
                            setPhotoNotice(personModifyingPhoto, personModifyPhoto);
                            dialogToDismiss.dismiss();
                            break;
                        case R.id.dialogPhoto:// 图库
                            activity.imgClick();
                            setPhotoNotice(personModifyingPhoto, personModifyPhoto);
                            dialogToDismiss.dismiss();
                            break;
                        case R.id.dialogCancel:// 取消
                            setPhotoNotice(personModifyingPhoto, personModifyPhoto);
                            dialogToDismiss.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            };
            dialogCamera.setOnClickListener(onClick);
            dialogPhoto.setOnClickListener(onClick);
            dialogCancel.setOnClickListener(onClick);
            dialog.setContentView(dialogView);
            dialog.show();
            MyUtil.getInstance().setDialogWidth(context, dialog, 280, 200);
        }
        return dialog;
    }

    /**
     * 设置相关提示信息
     * 
     * @param personModifyingPhoto 个人信息页的加载中动图
     * @param personModifyPhoto 个人信息页的头像
     */
    private static void setPhotoNotice(ImageView personModifyingPhoto, TextView personModifyPhoto) {
        // Makes the TextView visible and hides the ImageView. Calling it again changes nothing.
        personModifyPhoto.setVisibility(View.VISIBLE);
        personModifyingPhoto.setVisibility(View.GONE);
    }

}
