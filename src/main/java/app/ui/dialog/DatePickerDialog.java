/*
 * Shows a date picker and, when its button is pressed, sends the chosen date as French text "day
 * month-name year" to an AlbumPersoInfo through setThirdText. The dialog then closes. setDate must
 * be called before the dialog is first created, because onCreate reads the stored day, month and
 * year once. Those fields use a 1-based month, and -1 means no preset.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.album.AlbumPersoInfo;

public class DatePickerDialog extends Dialog implements OnClickListener
{
	private String				title	= null;
	private TextView			titleView;
	private AlbumPersoInfo		listener;
	private DatePicker			picker;
	private int					month	= -1;
	private int					year	= -1;
	private int					day		= -1;

	public DatePickerDialog(Context context, AlbumPersoInfo listener)
	{
		super(context);
		this.listener = listener;
	}

	public void setDate(int day, int month, int year)
	{
		this.day = day;
		this.month = month;
		this.year = year;
	}

	@Override
	public void onClick(View view)
	{
		int ld = picker.getDayOfMonth();
		// DatePicker months run 0 to 11, so the switch below adds one.
		int lm = picker.getMonth();
		int ly = picker.getYear();
		String mois = null;

		switch (lm + 1)
		{
			case 1:
				mois = "Janvier";
				break;
			case 2:
				mois = "Fevrier";
				break;
			case 3:
				mois = "Mars";
				break;
			case 4:
				mois = "Avril";
				break;
			case 5:
				mois = "Mai";
				break;
			case 6:
				mois = "Juin";
				break;
			case 7:
				mois = "Juillet";
				break;
			case 8:
				mois = "Août";
				break;
			case 9:
				mois = "Septembre";
				break;
			case 10:
				mois = "Octobre";
				break;
			case 11:
				mois = "Novembre";
				break;
			case 12:
				mois = "Decembre";
				break;
		}
		// For example, day 5 and picker month 2 map to case 3, giving "5 Mars " followed by the
		// year.
		String date = ld + " " + mois + " " + ly;
		listener.setThirdText(date);
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mt_datepicker_dialog);
		picker = (DatePicker) findViewById(R.id.MTDatePicker_picker);
		titleView = (TextView) findViewById(R.id.MTDatePicker_titre);
		// The title and its separator are shown together only when title is non-null. Otherwise
		// both are removed from the layout.
		if (title != null)
		{
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.MTDatePicker_titreSeparator)).setVisibility(View.VISIBLE);
		}
		else
		{
			titleView.setVisibility(View.GONE);
			((TextView) findViewById(R.id.MTDatePicker_titreSeparator)).setVisibility(View.GONE);
		}

		// A preset applies only when all three values are positive, so the -1 defaults leave the
		// picker's own starting date. The month is turned back to 0-based for the picker.
		if (day > 0 && month > 0 && year > 0)
			picker.updateDate(year, month - 1, day);

		((Button) findViewById(R.id.MTDatePicker_valider)).setOnClickListener(this);
	}
}
