/*
 * Binds each DataModelTransactions entry to a transactions_row_item row showing sender, recipient,
 * time, confirmations and an amount line. Rows are recycled through a ViewHolder stored in the
 * view's tag, and each row slides in with a direction chosen by comparing its position with
 * lastPosition from the previous call. The amount line is coloured and labelled by the transaction
 * type, with " BTC" appended to the amount string.
 */
package org.telegram.zapzap.ganhos;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelbenix.zapzap.R;

import java.util.ArrayList;

import org.telegram.messenger.LocaleController;

public class CustomAdapterTransactions extends ArrayAdapter<DataModelTransactions> {

    /**
     * Same list given to the superclass; items are read through getItem, not this field.
     */
    private ArrayList<DataModelTransactions> dataSet;
    Activity mContext;

    private static class ViewHolder {
        TextView sender;
        TextView recipient;
        TextView time;
        TextView amount;
        TextView confirmations;
    }

    public CustomAdapterTransactions(ArrayList<DataModelTransactions> data, Activity context) {
        super(context, R.layout.transactions_row_item, data);
        this.dataSet = data;
        this.mContext=context;

    }

    /**
     * Position from the previous getView call, -1 at start, which picks up_from_bottom when
     * scrolling forward and down_from_top otherwise.
     */
    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        DataModelTransactions dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // Inflate only when nothing is recycled, with attachToRoot false because the list adds the
        // row; a recycled row already carries its holder in the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.transactions_row_item, parent, false);
            viewHolder.sender = (TextView) convertView.findViewById(R.id.sender);
            viewHolder.recipient = (TextView) convertView.findViewById(R.id.recipient);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.amount);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.confirmations = (TextView) convertView.findViewById(R.id.confirmations);

            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        // assert only checks when assertions are enabled; otherwise a null item fails at getType
        // with a NullPointerException.
        assert dataModel != null;
        // Exact, case-sensitive match on "received"; any other value takes the sent branch, and a
        // null type throws. For type "received" and amount "0.5" the text is the Z_WalletRecebeu
        // string followed by " 0.5 BTC" in colorPrimary.
        if(dataModel.getType().equals("received")) {
            viewHolder.amount.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            viewHolder.amount.setText(LocaleController.getString("Z_WalletRecebeu",R.string.Z_WalletRecebeu)+" "+dataModel.getAmount()+" BTC");
        }else{
            // ARGB 0xffff0000 is opaque red.
            viewHolder.amount.setTextColor(0xffff0000);
            viewHolder.amount.setText(LocaleController.getString("Z_WalletEnviou",R.string.Z_WalletEnviou)+" "+dataModel.getAmount()+" BTC");
        }
        viewHolder.sender.setText(dataModel.getSender());
        viewHolder.recipient.setText(dataModel.getRecipient());
        viewHolder.time.setText(dataModel.getTime());
        // Confirmations are held as a String, so they are shown exactly as given.
        viewHolder.confirmations.setText(dataModel.getConfirmations());
        // Return the completed view to render on screen
        return convertView;
    }
}
