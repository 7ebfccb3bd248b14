/*
 * Lists a user's free-check seal orders (sent to the server as "sealNoCheck") in a RecyclerView
 * and offers actions that depend on each order's state. onBindViewHolder fills a recycled row from
 * the JSON object at its position, resets the row's buttons, then shows the ones that BASE_STATE
 * allows. The view holder's click listeners read the row's position back from the index text and
 * act on that same entry of ja. Cancelling an order or confirming receipt posts to the server
 * through the shared CxHttpTool and then calls initData, which fetches the list again for this
 * adapter's orderState and replaces ja. The other buttons open the detail, comment, send-info and
 * courier screens or a continue-pay window, passing either the order JSON as a string or its key.
 */
package com.cx.love_faith.chejiang.personCenter.order.freeCheck;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.customeWidget.pay.CxContinuePayWindow;
import com.cx.love_faith.chejiang.personCenter.order.car.PersonCenterOrderCarComment;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

public class PersonCenterOrderFreeCheckRVAdapter extends RecyclerView.Adapter {

    /**
     * Backing list of order objects, one row per element. It can be replaced through setJa or by
     * initData after a server action.
     */
    public JSONArray ja;
    private CxCommonActivity activity;
    /**
     * Sent unchanged as the "orderState" parameter when initData fetches the list again, so a
     * refreshed list stays filtered the same way as the list the adapter was built with.
     */
    private String orderState;
    /**
     * One instance built from the activity and shared by the cancel request, the receipt request
     * and initData. It also supplies the "deptrole" value that every request here sends.
     */
    private CxHttpTool cxHttpTool;

    public PersonCenterOrderFreeCheckRVAdapter(JSONArray ja, CxCommonActivity activity, String orderState) {
        this.ja = ja;
        this.activity = activity;
        this.orderState = orderState;
        cxHttpTool = new CxHttpTool(activity);
    }

    public JSONArray getJa() {
        return ja;
    }

    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so a caller that replaces
     * the list must notify the adapter itself before rows show the new data.
     */
    public void setJa(JSONArray ja) {
        this.ja = ja;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params while leaving it to RecyclerView to attach the view.
        return new PersonCenterOrderFreeCheckViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_person_center_order_free_check, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject o = ja.getJSONObject(position);
        PersonCenterOrderFreeCheckViewHolder vh = (PersonCenterOrderFreeCheckViewHolder) holder;
        // The 0-based position is stored here as bare digits, and every click listener in the view
        // holder parses this text with Integer.parseInt to find its order in ja. For example, row
        // 3 shows "3", and any click on that row reads ja entry 3. The text must stay a plain
        // integer equal to the position.
        vh.getTvIndex().setText(String.valueOf(position));
        vh.getTvCreateTime().setText(o.getString("BASE_ORDER_CREATE_TIME"));
        vh.getTvCarLicence().setText(o.getString("BASE_LICENSE_PLATE_NUMBER"));
        // Contact line: a "contact" label, then the receiver's name and phone separated by one
        // space.
        vh.getTvContact().setText("联系人：" + o.getString("BASE_RECEIVE_NAME") + " " + o.getString("BASE_RECEIVE_PHONE"));
        // Cost line: the total fee string from the order, followed by the yuan unit.
        vh.getTvPrice().setText("花费：" + o.getString("BASE_PAYMENT_TOTAL_FEE") + "元");
        String state = o.getString("BASE_STATE");
        // Rows are recycled: the next state and buttons go back to the layout's defaults before the
        // state shows its own.
        vh.getTvNextState().setText("");
        vh.getTvContinuePay().setVisibility(View.GONE);
        vh.getTvRestTime().setVisibility(View.GONE);
        vh.getTvCancel().setVisibility(View.GONE);
        vh.getTvCourierInfo().setVisibility(View.VISIBLE);
        vh.getTvSendInfo().setVisibility(View.VISIBLE);
        vh.getTvReceive().setVisibility(View.GONE);
        vh.getTvComment().setVisibility(View.GONE);
        // Each recognised state sets its own status text and colour and overrides some of the
        // defaults above. NOTPAY is the only state that shows pay, countdown and cancel, and it
        // hides both the courier and the send buttons.
        if (state.equals("NOTPAY")) {
            vh.getTvState().setText("待支付");
            vh.getTvState().setTextColor(activity.getResources().getColor(R.color.colorDarkOrange));
            vh.getTvContinuePay().setVisibility(View.VISIBLE);
            vh.getTvRestTime().setVisibility(View.VISIBLE);
            vh.getTvCourierInfo().setVisibility(View.GONE);
            vh.getTvSendInfo().setVisibility(View.GONE);
            vh.getTvCancel().setVisibility(View.VISIBLE);
            // restTime is read as whole seconds, and fastjson's getIntValue gives 0 when the key
            // is absent, which shows "00:00". Worked example: 125 gives 125/60 = 2 and 125%60 = 5,
            // shown as "02:05". Minutes are not wrapped into hours, so 3725 shows "62:05".
            int restTime = o.getIntValue("restTime");
            int minute = restTime / 60;
            int second = restTime % 60;
            vh.getTvRestTime().setText("剩余时间:" + String.format("%02d", minute) + ":" + String.format("%02d", second));
        } else if (state.equals("PAY")) {
            vh.getTvState().setText("已支付");
            vh.getTvState().setTextColor(activity.getResources().getColor(R.color.colorLightBlue));
            vh.getTvNextState().setText("待车检站受理");
            vh.getTvCourierInfo().setVisibility(View.GONE);
            vh.getTvSendInfo().setVisibility(View.GONE);
        } else if (state.equals("ACCEPT")) {
            vh.getTvState().setText("车检站已受理");
            vh.getTvState().setTextColor(activity.getResources().getColor(R.color.colorDarkOrange));
            vh.getTvNextState().setText("待车主寄出资料");
        } else if (state.equals("CUSTOMERSEND")) {
            vh.getTvState().setText("寄出资料");
            vh.getTvState().setTextColor(activity.getResources().getColor(R.color.colorLightBlue));
            vh.getTvSendInfo().setVisibility(View.GONE);
        } else if (state.equals("DEALING")) {
            vh.getTvState().setText("正在办理");
            vh.getTvState().setTextColor(activity.getResources().getColor(R.color.colorGreen));
            vh.getTvSendInfo().setVisibility(View.GONE);
        } else if (state.equals("STATIONSEND")) {
            vh.getTvState().setText("寄回资料");
            vh.getTvState().setTextColor(activity.getResources().getColor(R.color.colorLightBlue));
            vh.getTvNextState().setText("待客户接收资料");
            vh.getTvSendInfo().setVisibility(View.GONE);
            vh.getTvReceive().setVisibility(View.VISIBLE);
        } else if (state.equals("FINISH")) {
            vh.getTvSendInfo().setVisibility(View.GONE);
            vh.getTvComment().setVisibility(View.VISIBLE);
            vh.getTvState().setText("已完成");
            vh.getTvState().setTextColor(activity.getResources().getColor(R.color.colorRed));

            // Any non-null "comment" value counts as already commented. Both branches set the
            // background, the text and the text colour, because a recycled row may still carry the
            // other look. The click listener on this button does not check this state.
            if (o.get("comment") != null) {
                vh.getTvComment().setBackground(activity.getResources().getDrawable(R.drawable.btn_gray_white_gray));
                vh.getTvComment().setText("已评价");
                vh.getTvComment().setTextColor(activity.getResources().getColor(R.color.colorWhite));
            } else {
                vh.getTvComment().setBackground(activity.getResources().getDrawable(R.drawable.btn_orange_white_orange));
                vh.getTvComment().setText("去评价");
                vh.getTvComment().setTextColor(activity.getResources().getColor(R.color.colorOrange));
            }

        }
        // Station name is filled after the state branches, so it is set for every row whatever its
        // state.
        vh.getTvStationName().setText("车检站：" + o.getString("DATA_STATION_NAME"));

    }

    @Override
    public int getItemCount() {
        // Row count follows the current ja, so after initData replaces the list,
        // notifyDataSetChanged rebinds against the new size.
        return ja.size();
    }

    /**
     * Looks up the row's views once and attaches every listener once per holder. The listeners
     * capture no position and re-read tvIndex at click time, so they follow whichever order the
     * holder is currently bound to.
     */
    public class PersonCenterOrderFreeCheckViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private TextView
                tvIndex,
                tvCreateTime,
                tvState,
                tvCarLicence,
                tvContact,
                tvPrice,
                tvNextState,
                tvStationName,
                tvRestTime,
                tvCourierInfo,
                tvSendInfo,
                tvCancel,
                tvContinuePay,
                tvReceive,
                tvComment;

        public PersonCenterOrderFreeCheckViewHolder(View root) {
            super(root);
            this.root = root;
            this.tvIndex = (TextView) root.findViewById(R.id.personCenterOrderFreeCheckIndex);
            this.tvCreateTime = (TextView) root.findViewById(R.id.personCenterOrderFreeCheckCreateTime);

            this.tvState = (TextView) root.findViewById(R.id.personCenterOrderFreeCheckState);
            this.tvCarLicence = (TextView) root.findViewById(R.id.personCenterOrderFreeCheckCarLicence);
            this.tvContact = (TextView) root.findViewById(R.id.personCenterOrderFreeCheckContact);
            this.tvPrice = (TextView) root.findViewById(R.id.personCenterOrderFreeCheckPrice);
            this.tvNextState = (TextView) root.findViewById(R.id.personCenterOrderFreeCheckNextState);
            this.tvStationName = (TextView) root.findViewById(R.id.personCenterOrderFreeCheckStationName);
            this.tvRestTime = (TextView) root.findViewById(R.id.personCenterOrderFreeCheckRestTime);
            this.tvCourierInfo = (TextView) root.findViewById(R.id.personCenterOrderFreeCheckCourierInfo);
            this.tvSendInfo = (TextView) root.findViewById(R.id.personCenterOrderFreeCheckSendInfo);
            this.tvCancel = (TextView) root.findViewById(R.id.personCenterOrderFreeCheckCancel);
            this.tvContinuePay = (TextView) root.findViewById(R.id.personCenterOrderFreeCheckContinuePay);
            this.tvReceive = (TextView) root.findViewById(R.id.personCenterOrderFreeCheckReceiveInfo);
            this.tvComment = (TextView) root.findViewById(R.id.personCenterOrderFreeCheckComment);

            // Tapping anywhere else on the row opens the detail screen with the whole order
            // serialised under "orderDetail".
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = Integer.parseInt(PersonCenterOrderFreeCheckViewHolder.this.tvIndex.getText().toString());
                    JSONObject o = PersonCenterOrderFreeCheckRVAdapter.this.ja.getJSONObject(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("orderDetail", o.toString());
                    Intent intent = new Intent(PersonCenterOrderFreeCheckRVAdapter.this.activity, PersonCenterOrderFreeCheckDetail.class);
                    intent.putExtras(bundle);
                    PersonCenterOrderFreeCheckRVAdapter.this.activity.startActivity(intent);

                }
            });

            // Opens the comment screen with the order JSON, a label naming the order type, and
            // fromType "sealNoCheck". It is started for result with ask_for_order_comment, so the
            // host activity receives the outcome; this adapter does not refresh itself here.
            tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(String.valueOf(PersonCenterOrderFreeCheckViewHolder.this.tvIndex.getText()));
                    JSONObject o = PersonCenterOrderFreeCheckRVAdapter.this.ja.getJSONObject(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("orderDetail", o.toString());
                    bundle.putString("orderType", "免检盖章订单");
                    bundle.putString("fromType", "sealNoCheck");
                    Intent intent = new Intent(PersonCenterOrderFreeCheckRVAdapter.this.activity, PersonCenterOrderCarComment.class);
                    intent.putExtras(bundle);
                    PersonCenterOrderFreeCheckRVAdapter.this.activity.startActivityForResult(intent, ReqAndResParam.ask_for_order_comment);

                }
            });
            // The order key is read before the dialog opens and held in a final local, so the
            // confirm callback posts the key of the order that was tapped.
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(String.valueOf(PersonCenterOrderFreeCheckViewHolder.this.tvIndex.getText()));
                    final String strKey = PersonCenterOrderFreeCheckRVAdapter.this.ja.getJSONObject(position).getString("key");
                    AlertDialog.Builder dialog = new AlertDialog.Builder(PersonCenterOrderFreeCheckRVAdapter.this.activity);
                    dialog.setTitle("温馨提示");
                    dialog.setMessage("您确定要取消订单吗？");
                    // A null listener on the negative button just dismisses the dialog without
                    // sending anything.
                    dialog.setNegativeButton("取消", null);
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cancel request carries the order key plus the same method and
                            // deptrole pair as the other requests.
                            String url = Params.dns + "phonePersonCenterSealNoCheckCancelOrder.do";
                            Map<String, String> params = new HashMap<>();
                            params.put("key", strKey);
                            params.put("method", "personInfoManager");
                            params.put("deptrole", PersonCenterOrderFreeCheckRVAdapter.this.cxHttpTool.readDeptRole(PersonCenterOrderFreeCheckRVAdapter.this.activity));
                            Handler handler = new CxHttpHandler(PersonCenterOrderFreeCheckRVAdapter.this.activity) {
                                @Override
                                public void onMySuccess(String result) {
                                    // The response is expected to wrap a "data" object holding
                                    // "msg" and "success". The message is shown whatever the
                                    // outcome, but the list is reloaded only when success is true.
                                    JSONObject data = JSONObject.parseObject(result).getJSONObject("data");
                                    Toast.makeText(PersonCenterOrderFreeCheckRVAdapter.this.activity, data.getString("msg"), Toast.LENGTH_SHORT).show();
                                    if (data.getBoolean("success")) {
                                        initData();
                                    }
                                }

                                @Override
                                public void onMyFailure() {
                                    Toast.makeText(PersonCenterOrderFreeCheckRVAdapter.this.activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
                                }
                            };
                            PersonCenterOrderFreeCheckRVAdapter.this.cxHttpTool.clientPost(url, params, handler, true, true);
                        }
                    });
                    dialog.show();
                }
            });

            // Opens the send-info screen with the order JSON under "detail", started for result
            // with request code 0.
            tvSendInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(String.valueOf(PersonCenterOrderFreeCheckViewHolder.this.tvIndex.getText()));
                    JSONObject o = PersonCenterOrderFreeCheckRVAdapter.this.ja.getJSONObject(position);
                    Intent intent = new Intent(PersonCenterOrderFreeCheckRVAdapter.this.activity, PersonCenterOrderFreeCheckSendInfo.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("detail", o.toString());
                    intent.putExtras(bundle);
                    PersonCenterOrderFreeCheckRVAdapter.this.activity.startActivityForResult(intent, 0);
                }
            });

            // Opens the courier screen with the order JSON under "detail", using startActivity
            // because no result is needed back.
            tvCourierInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(String.valueOf(PersonCenterOrderFreeCheckViewHolder.this.tvIndex.getText()));
                    JSONObject o = PersonCenterOrderFreeCheckRVAdapter.this.ja.getJSONObject(position);
                    Intent intent = new Intent(PersonCenterOrderFreeCheckRVAdapter.this.activity, PersonCenterOrderFreeCheckCourierInfo.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("detail", o.toString());
                    intent.putExtras(bundle);
                    PersonCenterOrderFreeCheckRVAdapter.this.activity.startActivity(intent);
                }
            });

            // Confirms that the documents came back from the station. It follows the same key,
            // dialog and post pattern as cancel, but uses a different endpoint.
            tvReceive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(String.valueOf(PersonCenterOrderFreeCheckViewHolder.this.tvIndex.getText()));
                    final String strKey = PersonCenterOrderFreeCheckRVAdapter.this.ja.getJSONObject(position).getString("key");
                    AlertDialog.Builder builder = new AlertDialog.Builder(PersonCenterOrderFreeCheckRVAdapter.this.activity);
                    builder.setTitle("温馨提示");
                    builder.setMessage("您确定收到了车检站回寄的资料了吗？");
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = Params.dns + "phonePersonCenterSealNoCheckOrderReceiveInfo.do";
                            Map<String, String> params = new HashMap<>();
                            params.put("key", strKey);
                            params.put("method", "personInfoManager");
                            params.put("deptrole", PersonCenterOrderFreeCheckRVAdapter.this.cxHttpTool.readDeptRole(PersonCenterOrderFreeCheckRVAdapter.this.activity));
                            CxHttpHandler handler = new CxHttpHandler(PersonCenterOrderFreeCheckRVAdapter.this.activity) {
                                @Override
                                public void onMySuccess(String result) {
                                    // Unlike cancel, this handler does not read "success". Any
                                    // successful response toasts the message and reloads the list.
                                    String strMsg = JSONObject.parseObject(result).getJSONObject("data").getString("msg");
                                    Toast.makeText(PersonCenterOrderFreeCheckRVAdapter.this.activity, strMsg, Toast.LENGTH_SHORT).show();
                                    PersonCenterOrderFreeCheckRVAdapter.this.initData();
                                }

                                @Override
                                public void onMyFailure() {
                                    Toast.makeText(PersonCenterOrderFreeCheckRVAdapter.this.activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
                                }
                            };
                            PersonCenterOrderFreeCheckRVAdapter.this.cxHttpTool.clientPost(url, params, handler, true, true);
                        }
                    });
                    builder.show();
                }
            });

            // Hands the order key and type "sealNoCheck" to CxContinuePayWindow. This listener
            // does not refresh the list, so any change in payment state appears only after the
            // next reload.
            tvContinuePay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(String.valueOf(PersonCenterOrderFreeCheckViewHolder.this.tvIndex.getText()));
                    String orderKey = PersonCenterOrderFreeCheckRVAdapter.this.ja.getJSONObject(position).getString("key");
                    CxContinuePayWindow window = new CxContinuePayWindow(PersonCenterOrderFreeCheckRVAdapter.this.activity, "sealNoCheck", orderKey);
                    window.showWindow();
                }
            });


        }

        public View getRoot() {
            return root;
        }

        public TextView getTvIndex() {
            return tvIndex;
        }

        public TextView getTvCreateTime() {
            return tvCreateTime;
        }

        public TextView getTvState() {
            return tvState;
        }

        public TextView getTvCarLicence() {
            return tvCarLicence;
        }

        public TextView getTvContact() {
            return tvContact;
        }

        public TextView getTvPrice() {
            return tvPrice;
        }

        public TextView getTvNextState() {
            return tvNextState;
        }

        public TextView getTvStationName() {
            return tvStationName;
        }

        public TextView getTvRestTime() {
            return tvRestTime;
        }

        public TextView getTvCourierInfo() {
            return tvCourierInfo;
        }

        public TextView getTvSendInfo() {
            return tvSendInfo;
        }

        public TextView getTvCancel() {
            return tvCancel;
        }

        public TextView getTvReceive() {
            return tvReceive;
        }

        public TextView getTvContinuePay() {
            return tvContinuePay;
        }

        public TextView getTvComment() {
            return tvComment;
        }
    }

    //初始化数据
    private void initData() {
        // Fetches the list again with this adapter's orderState. It is called from the cancel and
        // receive handlers after their posts return.
        String url = Params.dns + "phonePersonCenterSealNoCheckOrder.do";
        Map<String, String> params = new HashMap<>();
        params.put("orderState", this.orderState);
        params.put("method", "personInfoManager");
        params.put("deptrole", this.cxHttpTool.readDeptRole(this.activity));

        CxHttpHandler handler = new CxHttpHandler(this.activity) {
            @Override
            public void onMySuccess(String result) {
                // The response's "data" is expected to be the full order array that replaces the
                // current list.
                JSONArray data = JSONObject.parseObject(result).getJSONArray("data");

                // The list must be assigned before notifying, because the rebind reads ja.
                // Rebinding also rewrites every row's index text, so positions match the new list.
                PersonCenterOrderFreeCheckRVAdapter.this.ja = data;
                PersonCenterOrderFreeCheckRVAdapter.this.notifyDataSetChanged();

            }

            @Override
            public void onMyFailure() {
                // On failure ja is left untouched, and the previously shown list stays on screen.
                Toast.makeText(PersonCenterOrderFreeCheckRVAdapter.this.activity, "请求数据故障！", Toast.LENGTH_SHORT).show();
            }
        };
        this.cxHttpTool.clientPost(url, params, handler, true, true);
    }
}
