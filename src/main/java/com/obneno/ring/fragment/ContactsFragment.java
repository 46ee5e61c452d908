/*
 * Lists phone-book entries stored with LitePal in a RecyclerView and lets the user add up to 20
 * entries through a dialog or delete one with a long press. The add dialog can fill its fields
 * from the system contact picker, whose result arrives in onActivityResult and is written into
 * etName and etPhone while the dialog is open. Any add, delete or picked contact sets isEdit, and
 * onDestroy then starts SyncContacts if BluetoothLeService reports a connection. instance holds
 * the fragment made by newFragment until it is destroyed.
 */
package com.obneno.ring.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obneno.ring.R;
import com.obneno.ring.UpdateImage.SyncContacts;
import com.obneno.ring.model.PhoneBookModel;
import com.obneno.ring.service.BluetoothLeService;

import java.util.List;

import org.litepal.crud.DataSupport;

public class ContactsFragment extends BaseFragment {

    RecyclerView rvList;
    ImageView ivLeft;
    ImageView ivAddContact;
    TextView tvTitle;
    /**
     * Loaded by readContacts during init; until then it is null, which getItemCount reports as
     * zero rows.
     */
    List<PhoneBookModel> contactsList;

    /**
     * Read only in syncContact at destroy time, so changes are sent to the device once, not on
     * each edit.
     */
    private boolean isEdit = false;
    /**
     * Set by newFragment and cleared in onDestroy.
     */
    public static ContactsFragment instance;

    private final static String CONTACTS_NAME = "contact_name";
    private final static String CONTACTS_PHONE = "contact_phone";
    /**
     * These point at the add dialog's fields only while it is open; both dialog buttons reset them
     * to null, and onActivityResult checks for null so a picker result after the dialog closed is
     * ignored.
     */
    EditText etName;
    EditText etPhone;
    RecyclerView.Adapter<ViewHolder> adapter = new RecyclerView.Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_contacts, null, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TextView tvName = holder.itemView.findViewById(R.id.tv_contact_name);
            TextView tvPhone = holder.itemView.findViewById(R.id.tv_phone_number);
            tvName.setText(contactsList.get(position).getName());
            tvPhone.setText(contactsList.get(position).getPhoneNumber());
            // Deleting removes the LitePal row first, then the list entry at the same position,
            // and notifyDataSetChanged rebinds every row. Returning false reports the long click
            // as not consumed.
            holder.itemView.setOnLongClickListener(view -> {
                new AlertDialog.Builder(getContext()).setTitle(R.string.del_contacts).setMessage(contactsList.get(position).getName())
                        .setPositiveButton(R.string.ok, (dialogInterface, which) -> {
                contactsList.get(position).delete();
                contactsList.remove(position);
                adapter.notifyDataSetChanged();
                            isEdit = true;
            }).setNegativeButton(R.string.cancel, null)
                        .create().show();
                return false;
            });
        }

        @Override
        public int getItemCount() {
            return contactsList==null ? 0 : contactsList.size();
        }
    };



    @Override
    protected int getResourceId() {
        return R.layout.fragment_contact;
    }

    @Override
    protected void init() {
        tvTitle.setText(R.string.contacts);
        ivLeft.setBackground(getResources().getDrawable(R.drawable.arrow_left_black));
        ivAddContact.setVisibility(View.VISIBLE);
        ivAddContact.setBackground(getResources().getDrawable(R.drawable.add_contacts));
        // The adapter is attached before readContacts, so the notifyDataSetChanged there redraws
        // the loaded rows.
        rvList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rvList.setAdapter(adapter);
        readContacts();
    }

    /**
     * Both header views are routed here by the view binder; the left arrow pops back and the right
     * icon opens the add dialog.
     */
    public void OnClick(View view){
        switch (view.getId()){
            case R.id.iv_left:
                popFragment();
                break;
            case R.id.iv_righ:

                showAddContact();

                break;
            default:break;
        }
    }



    @Override
    public void onDestroy(){
        // Runs before the base class unbinds views and cancels subscriptions.
        syncContact();
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any OK result with data while the dialog fields
        // exist is treated as a contact pick.
        if (resultCode == Activity.RESULT_OK){
            if (data!=null && etName!=null && etPhone!=null) {

                Uri uri = data.getData();

                String contactName = null;
                //创建内容解析者
                ContentResolver contentResolver = getContext().getContentResolver();

                Cursor cursor = null;

                if (uri != null) {
                    //获取所有的值 姓名 电话
                    cursor = contentResolver.query(uri, new String[]{
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,//姓名
                            ContactsContract.CommonDataKinds.Phone.NUMBER
                    }, null, null, null);
                }
                String phone = null;
                // Only the last row's values survive the loop; a single picked phone URI yields
                // one name and one number.
                while (cursor != null && cursor.moveToNext()) {//下一个联系人
                    //姓名
                    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    //电话号码
                    phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }

                if (cursor != null) {
                    cursor.close();
                }

                // Dashes become spaces, then all spaces are removed, so "555-123 4567" becomes
                // "5551234567"; a null number stays null.
                String contactPhone = phone != null ? phone.replaceAll("-", " ").replaceAll(" ", "") : phone;

                etName.setText(contactName);
                etPhone.setText(contactPhone);
                isEdit = true;
            }
        }
    }

    private void syncContact(){
        // Syncing needs both a change in this session and a live Bluetooth connection; otherwise
        // the edits stay local.
        if (isEdit && BluetoothLeService.getConnectionState()){
            SyncContacts.startSync();
        }
    }

    private void showAddContact(){
        // The list is capped at 20 entries; at 20 a toast appears and no dialog opens.
        if (contactsList.size() >= 20){
            Toast.makeText(getContext(), R.string.max_contacts_size, Toast.LENGTH_LONG).show();
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.alert_add_contacts, null, false);
        // Not cancelable, so only the two buttons close it, and both reset etName and etPhone.
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(view).setCancelable(false).create();
        dialog.show();

        etName = view.findViewById(R.id.et_name);
        etPhone = view.findViewById(R.id.et_phone_number);
        ImageView ivReadContact = view.findViewById(R.id.iv_read_contact);
        ivReadContact.setOnClickListener(v -> {
            intentToContact();
        });

        view.findViewById(R.id.tv_positive).setOnClickListener(v -> {
            // The duplicate check compares exact strings, so "555 1234" and "5551234" count as
            // different numbers; it runs before the empty-field check.
            if (checkRepetition(etPhone.getText().toString())){
                Toast.makeText(getContext(), R.string.phone_number_exist, Toast.LENGTH_LONG).show();
                return;
            }
             String phone = etPhone.getText().toString();
             String name = etName.getText().toString();
            if (phone.isEmpty() || name.isEmpty()){
                Toast.makeText(getContext(), R.string.not_empty, Toast.LENGTH_LONG).show();
                return;
            }
            PhoneBookModel model = new PhoneBookModel();
            model.setName(etName.getText().toString());

            model.setPhoneNumber(etPhone.getText().toString());
            // The entry is saved to LitePal before it is added to the in-memory list, so the list
            // and the database stay in the same order.
            model.save();
            contactsList.add(model);
            adapter.notifyDataSetChanged();
            isEdit = true;
            dialog.dismiss();
            etName = null;
            etPhone = null;
        });

        view.findViewById(R.id.tv_negative).setOnClickListener(v -> {
            dialog.dismiss();
            etName = null;
            etPhone = null;
        });
    }

    /**
     * Limiting the picker to phone entries makes the returned URI point at rows that carry
     * DISPLAY_NAME and NUMBER, which onActivityResult queries.
     */
    private void intentToContact(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent,SettingFragment.ACTIVITY_REQUEST_CODE_CONTACTS);
    }
    class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(View itemView) {
            super(itemView);

        }
    }

    private void readContacts(){
        // Replaces the list object with every stored PhoneBookModel; the adapter reads the field
        // directly, so it sees the new list.
        contactsList = DataSupport.findAll(PhoneBookModel.class);
        adapter.notifyDataSetChanged();
    }


    private boolean checkRepetition(String number){
        for (int i = 0;i < contactsList.size();i++){
            if (contactsList.get(i).getPhoneNumber().equals(number))
                return true;
        }
        return false;
    }

    /**
     * Stores the new fragment in instance as it returns it.
     */
    public static ContactsFragment newFragment(){
        return (instance = new ContactsFragment());
    }
}
