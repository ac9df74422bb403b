/*
 * Dialog fragment that edits one cart entry in one of three modes chosen by the operation
 * argument: confirm a delete, change the quantity, or set an agent code. onCreate inflates and
 * wires the dialog view before onCreateDialog wraps it in an AlertDialog, so the layout already
 * exists when the dialog is built. The positive button writes the result into the model and hands
 * it to the hosting CartActivity's delete, update or agent method. A non-empty agent code reaches
 * the activity only after the server accepts it. In quantity mode the plus and minus buttons and a
 * text watcher keep the number between 1 and the model's totalNum.
 */
package com.eltatix.szapp.ui.cart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ViewPurchaseModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.ProductService;
import com.eltatix.szapp.service.QueryParameter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import retrofit.client.Response;

@EFragment
public class CartDialogFragment extends DialogFragment implements View.OnClickListener{

    /**
     * These codes are compared with operation_code, both to pick the panel in afterViews and to
     * pick the action in positive.
     */
    protected static final int DELETE_CODE = 1; //消息码-删除
    protected static final int UPDATE_CODE = 2; //消息码-更新
    protected static final int AGENT_CODE = 3; //消息码-代码商代码

    /**
     * These arguments must be in the fragment's bundle before onCreate, because afterViews reads
     * title, operation_code and model right away.
     */
    @FragmentArg("title")
    String title;
    @FragmentArg("operation")
    int operation_code;
    @FragmentArg("model")
    ViewPurchaseModel model;
    private View dialogView;
    private ImageButton btnCut, btnAdd;
    private EditText etAgent, etNum;
    private TextView subTotal, agentError;
    private ProductService productService;
    private List<Integer> agentList = new ArrayList<Integer>();

    /**
     * positive calls methods with these same names directly on CartActivity.
     */
    public interface PositiveClickListener{
        void deleteListener(ViewPurchaseModel viewPurchaseModel);
        void updateListener(ViewPurchaseModel viewPurchaseModel);
        void agentListener(ViewPurchaseModel viewPurchaseModel);
    }

    /**
     * 数量监听事件
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An emptied field is reset to 1, and that setText runs the watcher again with "1".
            if (s.length() == 0) {
                etNum.setText("1");
                setSubTotal(1);
                return;
            }
            // Example with totalNum 5 and the user typing 7: the minus icon stays normal, the plus
            // icon shows the maximum, and the text is reset to "5", which re-runs this watcher
            // with 5 before the subtotal line reads the field. Typing 0 resets the text to "1" in
            // the same way.
            int num = Integer.parseInt(s.toString());
            if (num == 0) {
                etNum.setText("1");
            }
            if (num <= 1) {
                btnCut.setImageResource(R.drawable.minusend_icon);
            } else {
                btnCut.setImageResource(R.drawable.minus_icon);
            }
            if (num >= model.totalNum) {
                btnAdd.setImageResource(R.drawable.maximum_icon);
            } else {
                btnAdd.setImageResource(R.drawable.plussign_icon);
            }
            if (num > model.totalNum) {
                etNum.setText(model.totalNum+"");
            }

            // The field is read back instead of using num, so the subtotal uses the clamped value.
            setSubTotal(Integer.parseInt(etNum.getText().toString()));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productService = CcmallClient.createService(ProductService.class);
        // Building the view here matters because onCreateDialog uses dialogView; building it later
        // would hand setView a null view.
        afterViews();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .create();
    }

    void afterViews(){
        // The view is inflated without a parent because the AlertDialog provides the container.
        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_cart_dialog, null);
        TextView title_tv = (TextView) dialogView.findViewById(R.id.cart_dialog_title);
        title_tv.setText(title);
        View positiveBtn = dialogView.findViewById(R.id.cart_dialog_positive_btn);
        View negativeBtn = dialogView.findViewById(R.id.cart_dialog_negative_btn);
        LinearLayout delete_ll = (LinearLayout) dialogView.findViewById(R.id.cart_dialog_delete_panel);
        LinearLayout update_ll = (LinearLayout) dialogView.findViewById(R.id.cart_dialog_update_panel);
        LinearLayout agent_ll = (LinearLayout) dialogView.findViewById(R.id.cart_dialog_agent_layout);
        // Only the current mode's panel is shown and only its views are looked up, so an unknown
        // code shows just the title and the two buttons.
        switch (operation_code){
            case DELETE_CODE:
                TextView msg_tv = (TextView) delete_ll.findViewById(R.id.cart_dialog_message);
                if(model.valid){
                    msg_tv.setText(getString(R.string.cart_dialog_del_msg));
                }else{
                    msg_tv.setText(getString(R.string.cart_dialog_del_lose_msg));
                }
                delete_ll.setVisibility(View.VISIBLE);
                break;
            case UPDATE_CODE:
                update_ll.setVisibility(View.VISIBLE);
                btnCut = (ImageButton) dialogView.findViewById(R.id.cart_dialog_cut);
                btnAdd = (ImageButton) dialogView.findViewById(R.id.cart_dialog_add);
                etNum = (EditText) dialogView.findViewById(R.id.cart_dialog_num);
                subTotal = (TextView) dialogView.findViewById(R.id.cart_dialog_subtotal);
                // The icons change from their layout defaults only when number is above 1 or
                // equals totalNum. The watcher is added after this setText, so the initial text
                // does not trigger it.
                etNum.setText(model.number+"");
                if (model.number > 1) {
                    btnCut.setImageResource(R.drawable.minus_icon);
                }
                if (model.number == model.totalNum) {
                    btnAdd.setImageResource(R.drawable.maximum_icon);
                }
                setSubTotal(model.number);
                etNum.addTextChangedListener(textWatcher);
                btnCut.setOnClickListener(this);
                btnAdd.setOnClickListener(this);
                break;
            case AGENT_CODE:
                etAgent = (EditText) dialogView.findViewById(R.id.agent_NO_ET);
                ImageView randomAgent =(ImageView) dialogView.findViewById(R.id.agent_randomBtn);
                agentError = (TextView) dialogView.findViewById(R.id.agent_error_msg);
                etAgent.setText(model.agentSymbol);
                randomAgent.setOnClickListener(this);
                agent_ll.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.e("", "" + v.getId());
        // Clicks from the positive, negative, minus, plus and random-agent views arrive here; any
        // other view just dismisses the dialog.
        switch (v.getId()){
            case R.id.cart_dialog_positive_btn:
                positive();
                break;
            case R.id.cart_dialog_negative_btn:
                dismiss();
                break;
            case R.id.cart_dialog_cut:
                cut();
                break;
            case R.id.cart_dialog_add:
                add();
                break;
            case R.id.agent_randomBtn:
                break;
            default:
                dismiss();
                break;
        }
    }

    private void positive(){
        CartActivity cartActivity;
        // The cast expects the host activity to be CartActivity.
        cartActivity = (CartActivity)getActivity();
        switch (operation_code) {
            case DELETE_CODE:
                cartActivity.deleteListener(model);
                dismiss();
                break;
            case UPDATE_CODE:
                String tmpNum = etNum.getText().toString();
                if (tmpNum.length()==0&&tmpNum.equals("0")){
                    etNum.setText(1 + "");
                }

                // The typed quantity is stored in the model before the model is passed to the
                // activity.
                model.number=Integer.parseInt(tmpNum);
                cartActivity.updateListener(model);
                dismiss();
                break;
            case AGENT_CODE:
                // an empty agent code clears it; anything else is validated by the server first
                if(etAgent.getText().toString().length()==0){
                    model.agentSymbol = "";
                    cartActivity.agentListener(model);
                    agentList.clear();
                    dismiss();
                }else{
                    isAgentNo(cartActivity);
                }
                break;
        }
    }

    private void isAgentNo(final CartActivity cartActivity){
        // The typed code is sent as the query. A true reply stores the code, notifies the activity
        // and closes the dialog. A false reply shows the error text and keeps the dialog open for
        // correction. Network errors are only logged.
        productService.isAgentNo(new QueryParameter(etAgent.getText().toString()), new

                AbstractCallBack<Boolean>() {
                    @Override
                    public void error(MyNetWorkError error) {
                        Log.e("CartActivity", error.errorStr);
                    }

                    @Override
                    public void successful(Boolean flag, Response response) {
                        if (flag) {
                            model.agentSymbol = etAgent.getText().toString();
                            cartActivity.agentListener(model);
                            agentList.clear();
                            dismiss();
                        }else{
                            agentError.setVisibility(View.VISIBLE);
                        }

                    }
                }
        );
    }

    private void add(){
        // Example with totalNum 3: a field of 2 becomes 3, and a field of 3 stays 3. Each setText
        // also runs the text watcher.
        int tmpAddNum = Integer.parseInt(etNum.getText().toString());
        if (tmpAddNum< model.totalNum){
            etNum.setText((tmpAddNum +1)+"");
        }
        if (tmpAddNum>= model.totalNum){
            etNum.setText(model.totalNum + "");
        }

        setSubTotal(Integer.parseInt(etNum.getText().toString()));
    }

    private void cut(){
        int tmpCutNum = Integer.parseInt(etNum.getText().toString());
        // The minus button stops at 1: a field of 2 becomes 1, and a field of 1 stays 1.
        if (tmpCutNum>1){
            etNum.setText((tmpCutNum -1)+"");
        }
        setSubTotal(Integer.parseInt(etNum.getText().toString()));
    }

    /**
     * Called with the current quantity after each change made by the watcher, the plus button and
     * the minus button.
     */
    void setSubTotal(int number) {
    }
}
