package com.zennotec.socialstatus.downloader;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.MenuItem;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * The app chooser: WhatsApp, WhatsApp Business or GB WhatsApp, each opening its status screen.
 * From Android 11 on, a messenger's statuses are read through a document tree the user grants
 * once in the system folder picker; the grant and the tree are kept in FastSave for later visits.
 */
public class CategoryToolsActivity extends AppCompatActivity {
    RelativeLayout rel_whats, rel_business, rel_gb;

    /**
     * The messenger whose folder the picker was opened for, handled again in onActivityResult.
     */
    StatusApp selected_app;

    /**
     * One messenger: its screen, the FastSave keys of its grant and tree, and its .Statuses folder.
     */
    static class StatusApp {
        final Class<?> screen;
        final String granted_key, tree_uri_key, content_folder;

        StatusApp(Class<?> screen, String granted_key, String tree_uri_key, String content_folder) {
            this.screen = screen;
            this.granted_key = granted_key;
            this.tree_uri_key = tree_uri_key;
            this.content_folder = content_folder;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManagerClass.overridePendingTransitionEnter(this);
        SetContentView();
    }

    private void SetContentView() {
        setContentView(R.layout.activity_category_tools);
        AppManagerHelper.IS_SHOW_APP_OPEN_AD = true;
        SetupToolbar();

        rel_whats = findViewById(R.id.category_rel_whats);
        rel_business = findViewById(R.id.category_rel_business);
        rel_gb = findViewById(R.id.category_rel_gb);

        rel_whats.setOnClickListener(v -> OpenStatusScreen(new StatusApp(WhatsActivity.class,
                ZennoTecConstants.KEY_IS_WHATSAPP_PERMISSION_GRANTED, ZennoTecConstants.KEY_WHATSAPP_TREE_URI,
                ZennoTecConstants.WHATSAPP_CONTENT_FOLDER)));
        rel_business.setOnClickListener(v -> OpenStatusScreen(new StatusApp(BusinessActivity.class,
                ZennoTecConstants.KEY_IS_BUSINESS_WHATSAPP_PERMISSION_GRANTED, ZennoTecConstants.KEY_BUSINESS_WHATSAPP_TREE_URI,
                ZennoTecConstants.BUSINESS_WHATSAPP_CONTENT_FOLDER)));
        rel_gb.setOnClickListener(v -> OpenStatusScreen(new StatusApp(GBActivity.class,
                ZennoTecConstants.KEY_IS_GB_WHATSAPP_PERMISSION_GRANTED, ZennoTecConstants.KEY_GB_WHATSAPP_TREE_URI,
                ZennoTecConstants.GB_WHATSAPP_CONTENT_FOLDER)));
    }

    private void SetupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(getResources().getString(R.string.lbl_choose_app));
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_action_back_arrow_white);
    }

    /**
     * Opens the messenger's screen at once below Android 11 or with a grant saved; otherwise it
     * first explains the folder access and asks for it.
     */
    private void OpenStatusScreen(StatusApp status_app) {
        if (AppConstants.isSdkHigherThan29() && !FastSave.getInstance().getBoolean(status_app.granted_key, false)) {
            StorageAccessDialog(status_app);
        } else {
            startActivity(new Intent(this, status_app.screen));
        }
    }

    private void StorageAccessDialog(final StatusApp status_app) {
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.app_dialog_conform);
        RelativeLayout rel_continue = conform_dialog.findViewById(R.id.app_dialog_rel_continue);
        RelativeLayout rel_cancel = conform_dialog.findViewById(R.id.app_dialog_rel_cancel);
        TextView txt_continue = conform_dialog.findViewById(R.id.app_dialog_btn_txt_continue);
        TextView txt_cancel = conform_dialog.findViewById(R.id.app_dialog_btn_txt_cancel);
        TextView txt_header = conform_dialog.findViewById(R.id.app_dialog_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.app_dialog_txt_message);

        txt_header.setText(ZennoTecConstants.storage_access_header);
        txt_message.setText(ZennoTecConstants.storage_access_info);
        txt_continue.setText("Continue");
        txt_cancel.setText("Cancel");

        rel_continue.setOnClickListener(v -> {
            conform_dialog.dismiss();
            selected_app = status_app;
            Intent folder_intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            folder_intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(status_app.content_folder));
            startActivityForResult(folder_intent, ZennoTecConstants.SCOPE_ACCESS_REQUEST_CODE);
        });
        rel_cancel.setOnClickListener(v -> conform_dialog.dismiss());
        conform_dialog.show();
    }

    /**
     * Keeps the granted tree and opens the messenger's screen. The tree is kept as the document URI
     * of the granted folder inside it, which DocumentsContract.getDocumentId accepts. A cancelled
     * picker opens nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ZennoTecConstants.SCOPE_ACCESS_REQUEST_CODE && resultCode == RESULT_OK
                && data != null && data.getData() != null && selected_app != null) {
            Uri tree_uri = data.getData();
            getContentResolver().takePersistableUriPermission(tree_uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri folder_uri = DocumentsContract.buildDocumentUriUsingTree(tree_uri, DocumentsContract.getTreeDocumentId(tree_uri));
            FastSave.getInstance().saveBoolean(selected_app.granted_key, true);
            FastSave.getInstance().saveString(selected_app.tree_uri_key, folder_uri.toString());
            startActivity(new Intent(this, selected_app.screen));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppManagerClass.overridePendingTransitionExit(this);
    }
}
