/*
 * Builds and manages an album's personal-info panel: the user's own texts, a date, a checkbox and
 * a custom cover photo. The constructor inflates the layout and shows or hides up to five personal
 * rows from the labels stored in BuzzDatabase. It then wires clicks, and refreshViews loads the
 * AlbumPersonalization record for the album's rowId. Clicks open a date picker or photo dialogs,
 * whose results arrive through onCoverPicked and onPersoMenuItem. saveInfo writes the fields back
 * and drops the record, so refreshViews or setAlbum must run again to reload it.
 */
package com.EvriTia.BdBuzz.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.AppUtils;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.ImageDialog;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.dialog.PhotoOptionsDialog;
import com.EvriTia.BdBuzz.model.Album;
import com.EvriTia.BdBuzz.model.AlbumPersonalization;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.SolvoLia.MettanLibrary.Utils.MonthParser;

import java.util.ArrayList;

import app.ui.dialog.DatePickerDialog;

/**
 * Informations perso.
 * Ne pas confondre avec les infos éditeur
 * List -> 0 : titre
 *         1 : affichage du titre
 */
public class AlbumPersoInfo implements View.OnClickListener, View.OnLongClickListener{
	
	/**
	 * Null when logged out, when the album's rowId is below 0, or after saveInfo.
	 */
	private AlbumPersonalization personalization = null;
	private Context context;
	public View view;
    private LinearLayout readyLayout;
	private TextView readyLabel;
    /**
     * The editable fields and the cover view are bound only when logged in; they stay null
     * otherwise, and refreshViews writes them only while logged in.
     */
    private TextView firstText;
	private TextView secondText;
	private TextView thirdText;
	private CheckBox checkBox;
	private ImageView coverImage;
	private Album album;

	public AlbumPersoInfo(Context context,Album album){
		this.context = context;
		this.album = album;
		this.view = View.inflate(context,R.layout.album_info_perso,null);
        readyLabel = ((TextView) view.findViewById(R.id.albumInfoPerso_pret));
		readyLayout = ((LinearLayout) view.findViewById(R.id.albumInfoPerso_pretLayout));
		applyTextStyle((TextView) view.findViewById(R.id.albumInfoPerso_pret_an));
		// Logged-out users see none of the five personal rows.
		if(!AppSettings.isLoggedIn()){
			((LinearLayout) view.findViewById(R.id.albumInfoPerso_perso1Layout)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.albumInfoPerso_perso2Layout)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.albumInfoPerso_perso3Layout)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.albumInfoPerso_perso4Layout)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.albumInfoPerso_perso5Layout)).setVisibility(View.GONE);
		}else{
			// Each entry is {label, display flag}: flag "0" hides the row and any other value
			// shows it with the label. Rows past the list size keep the layout's default
			// visibility, so a three-entry list leaves rows 4 and 5 untouched.
			ArrayList<String[]> persoList = BuzzDatabase.getPersoList();
			if(persoList.size() > 0){
				if(persoList.get(0)[1].equals("0")){
					((LinearLayout) view.findViewById(R.id.albumInfoPerso_perso1Layout)).setVisibility(View.GONE);
				}else{
					((LinearLayout) view.findViewById(R.id.albumInfoPerso_perso1Layout)).setVisibility(View.VISIBLE);
					TextView t = (TextView) this.view.findViewById(R.id.albumInfoPerso1);
					t.setText(persoList.get(0)[0]);
					applyTextStyle(t);
				}
			}
			if(persoList.size() > 1){
				if(persoList.get(1)[1].equals("0")){
					((LinearLayout) view.findViewById(R.id.albumInfoPerso_perso2Layout)).setVisibility(View.GONE);
				}else{
					((LinearLayout) view.findViewById(R.id.albumInfoPerso_perso2Layout)).setVisibility(View.VISIBLE);
					TextView t = (TextView) this.view.findViewById(R.id.albumInfoPerso2);
					t.setText(persoList.get(1)[0]);
					applyTextStyle(t);
				}
			}
			if(persoList.size() > 2){
				if(persoList.get(2)[1].equals("0")){
					((LinearLayout) view.findViewById(R.id.albumInfoPerso_perso3Layout)).setVisibility(View.GONE);
				}else{
					((LinearLayout) view.findViewById(R.id.albumInfoPerso_perso3Layout)).setVisibility(View.VISIBLE);
					TextView t = (TextView) this.view.findViewById(R.id.albumInfoPerso3);
					t.setText(persoList.get(2)[0]);
					applyTextStyle(t);
				}
			}
			if(persoList.size() > 3){
				if(persoList.get(3)[1].equals("0")){
					((LinearLayout) view.findViewById(R.id.albumInfoPerso_perso4Layout)).setVisibility(View.GONE);
				}else{
					((LinearLayout) view.findViewById(R.id.albumInfoPerso_perso4Layout)).setVisibility(View.VISIBLE);
					TextView t = (TextView) this.view.findViewById(R.id.albumInfoPerso4);
					t.setText(persoList.get(3)[0]);
					applyTextStyle(t);
				}
			}
			if(persoList.size() > 4){
				if(persoList.get(4)[1].equals("0")){
					((LinearLayout) view.findViewById(R.id.albumInfoPerso_perso5Layout)).setVisibility(View.GONE);
				}else{
					((LinearLayout) view.findViewById(R.id.albumInfoPerso_perso5Layout)).setVisibility(View.VISIBLE);
					TextView t = (TextView) this.view.findViewById(R.id.albumInfoPerso5);
					t.setText(persoList.get(4)[0]);
					applyTextStyle(t);
				}
			}
			firstText = (TextView) view.findViewById(R.id.albumInfoPerso_1Text);
			secondText = (TextView) view.findViewById(R.id.albumInfoPerso_2Text);
			thirdText = (TextView) view.findViewById(R.id.albumInfoPerso_3Text);			
			// Only the third text, which holds the date, and the cover react to clicks; the cover
			// also reacts to a long press.
			thirdText.setOnClickListener(this);
			checkBox = (CheckBox) view.findViewById(R.id.albumInfoPerso4Check);
			coverImage = (ImageView) view.findViewById(R.id.albumInfoPerso_5Img);
			coverImage.setOnClickListener(this);
			coverImage.setOnLongClickListener(this);
		}
		refreshViews();
	}
	
	/**
	 * change la police et taille du texte spécifié
	 * @param target
	 */
	private void applyTextStyle(TextView target){
		// All labels share the bold font from ActionButtonStyler at 17sp.
		Typeface bold = ActionButtonStyler.getInstance().boldFont; 
		target.setTypeface(bold);
		target.setTextSize(17f);
	}

	private void openCoverDialog(){
		// The flag passed to the dialog tells it whether a custom cover is already set.
		new PhotoOptionsDialog(context, this, personalization.getBitmap() != null).show();
	}
	
	public void setThirdText(String text){
		thirdText.setText(text);
	}
	
	public void showAddPhotoError(){
		Toast.makeText(context, "Impossible d'ajouter une photo", Toast.LENGTH_LONG).show();
	}
	
	public void onCoverPicked(Bitmap bm){
		// A null bitmap leaves everything unchanged; otherwise the cover is shown, stored in the
		// record, and a hint on changing it is displayed.
		if(bm != null){
			coverImage.setImageBitmap(bm);
			personalization.setBitmap(bm);
			Toast.makeText(context, context.getResources().getString(R.string.app_persoField5HowToModif), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void saveInfo(){
		// The four edited values are copied into the record before save, so a refresh beforehand
		// would overwrite unsaved edits; afterwards the record is cleared and released.
		if(personalization != null){
			personalization.setPerso1(firstText.getText().toString());
			personalization.setPerso2(secondText.getText().toString());
			personalization.setPerso3(thirdText.getText().toString());
			personalization.setPerso4(checkBox.isChecked());
			personalization.save();
		}
		if(personalization != null){
			personalization.clear();
		}
		personalization = null;
	}
	
	public void refreshViews(){
		if(AppSettings.isLoggedIn()){
			// The record is rebuilt from storage on every refresh; with a rowId below 0 nothing is
			// loaded, personalization stays null and the fields keep their previous text.
			personalization = null;
			if(album.rowId > -1){
				personalization = new AlbumPersonalization(album.rowId);
				if(personalization != null){
					firstText.setText(personalization.getPerso1());
					secondText.setText(personalization.getPerso2());
					thirdText.setText(personalization.getPerso3());
					checkBox.setChecked(personalization.isPerso4());
					if(personalization.getBitmap() != null){
						coverImage.setImageBitmap(personalization.getBitmap());
					}else{
						// charger l'image par défaut
						coverImage.setImageResource(R.drawable.defaultcover_medium);
					}
				}
			}
		}
		// The lent-to row is shown whenever lentTo is not blank, whether or not the user is logged
		// in.
		if(!AppUtils.isBlank(album.lentTo)){
			readyLayout.setVisibility(View.VISIBLE);
			readyLabel.setText(album.lentTo);
		}else{
			readyLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Choose and take hand the picture request to Main; delete restores the default cover and
	 * frees the stored bitmap.
	 */
	public void onPersoMenuItem(int id){
		switch(id){
		case R.id.dialogPersofield5_cancel:
			MettanLogger.logError("cancel");
	        break;
		case R.id.dialogPersofield5_choise:
	        Main.instance.pickImage(this);
			break;
		case R.id.dialogPersofield5_delete:
			coverImage.setImageResource(R.drawable.defaut_cover);
			personalization.recycleBitmap();
			break;
		case R.id.dialogPersofield5_take:
			Main.instance.startCapture(this);
			break;
		default:
			break;
		}
	}

	public void setAlbum(Album album){
		this.album = album;
		refreshViews();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.albumInfoPerso_3Text){
			DatePickerDialog picker = new DatePickerDialog(context, this);
			
			// met la datepicker sur la date affichée
			String date = thirdText.getText().toString();
			// The picker is preset only when the text splits into three space-separated tokens: a
			// day number, a month name and a year. The month must parse to a positive value, and a
			// non-numeric day or year leaves the picker at its default.
			String[] time = date.split(" ");
			if(time.length == 3){
				try{
					MonthParser mp = new MonthParser();
					int day = Integer.parseInt(time[0]);
					int month = mp.parseMonth(time[1]);
					int year = Integer.parseInt(time[2]);
					
					if(month > 0){
						picker.setDate(day, month, year);
					}
				}catch(NumberFormatException e){
					e.printStackTrace();
				}
			}
			
			picker.show();
		}else if(personalization != null){
			if(personalization.getBitmap() == null){
				openCoverDialog();
			}else{
				new ImageDialog(context,  personalization.getBitmap()).show();
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press always offers the photo options, even when a cover exists, so it can be
		// replaced or deleted.
		openCoverDialog();
		return true;
	}

}
