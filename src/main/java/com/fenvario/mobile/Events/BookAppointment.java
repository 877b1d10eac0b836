package com.fenvario.mobile.Events;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.Databases.MyPersonalSessionDB;
import com.fenvario.mobile.Databases.RoomsDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.Rooms;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Reserves a meeting room. The free windows of the event's rooms are fetched into RoomsDB; the
 * user picks a day and a room, the day planner shows the booked appointments and the free
 * half-hour slots, and tapping a free slot books it as a personal session with the room. The
 * screen closes with RESULT_OK once the booking is saved.
 */
public class BookAppointment extends BaseActivity {
	// Procedure behind DIS_APP_GET_ROOMS_AVAILABLITY (RoomsDB)
	private static final String GetRoomsAvailability = "GetRoomsAvailability";
	private static final int SLOT_MINUTES = 30;
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	private TextView txtDate, txtRooms;
	private CalendarView calendarView;
	private List<String> dates = new ArrayList<String>();
	// Free windows of the selected day, one row per room and window
	private List<Rooms> windows = new ArrayList<Rooms>();
	// Rooms of the selected day, one per room number
	private List<Rooms> rooms = new ArrayList<Rooms>();
	private String selectedDate;
	private Rooms selectedRoom;

	RunnableResponce roomsLoaded = new RunnableResponce() {
		@Override
		public void run() {
			BindDates();
		}
	};

	/**
	 * Runs when the booking request completes. On failure the screen stays open.
	 */
	RunnableResponce save = new RunnableResponce() {
		@Override
		public void run() {
			if (isSuccess) {
				BookAppointment.this.setResult(RESULT_OK);
				BookAppointment.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first so CommonActivity.onCreate finds LLHeader for the event colour.
		setContentView(R.layout.book_appointment);
		super.onCreate(savedInstanceState);
		trackView("Book Room - " + GetEventCode());

		TextView imgCancel = (TextView) findViewById(R.id.imgCancel);
		imgCancel.setVisibility(View.VISIBLE);
		imgCancel.setText(getMessage(this, "APP_Done"));
		imgCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setHeader(getMessage(this, "APP_Rooms"));

		txtDate = (TextView) findViewById(R.id.txtDate);
		txtDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowDates();
			}
		});
		txtRooms = (TextView) findViewById(R.id.txtRooms);
		txtRooms.setHint(getMessage(this, "APP_Rooms"));
		txtRooms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowRooms();
			}
		});

		calendarView = new CalendarView(this, Constants.Eventbrandcolor);
		((LinearLayout) findViewById(R.id.LLCalendar)).addView(calendarView.GetView());
		calendarView.SetClickListner(slotClick);
		// The hour rows must exist before CalendarView reads their height after the first layout.
		calendarView.SetWeekSet(new ArrayList<WeekSets>());
		changeFontSize(this);

		// Asked for after the first layout, so that the rows a room's slots rebuild do not
		// replace those whose height CalendarView reads then.
		findViewById(R.id.LLCalendar).post(new Runnable() {
			@Override
			public void run() {
				GetRooms();
			}
		});
	}

	/**
	 * Fetches the rooms' free windows and appointments of the event, replacing the stored ones.
	 */
	private void GetRooms() {
		RoomsDB rdb = new RoomsDB(this);
		rdb.DeleteAllBeforeInsert = true;
		WSResponce ws = new WSResponce(this);
		WSRequest req = new WSRequest(Constants.WSUrl + "/GetData", "", null, WSResponce.METHOD_POST);
		String param = CommonFunctions.getRequestBody(GetRoomsAvailability, "", CommonFunctions.getMeetingParam(GetEventCode()));
		req.AddParameters("request body", param);
		req.SetUploadJsonResponce(true);
		req.SetdatabaseObj(rdb);
		ws.AddRequest(req);
		ws.SetRunnableResponce(roomsLoaded);
		ws.SetShowNetNotavalableMessage(true);
		ws.Start();
	}

	private void BindDates() {
		RoomsDB rdb = new RoomsDB(this);
		dates = rdb.GetDates();
		rdb.close();
		if (dates.isEmpty()) {
			selectedDate = null;
			txtDate.setText("");
			SelectRoom(null);
			ShowAlert(getMessage(this, "noRecord"));
			return;
		}
		SelectDate(dates.contains(selectedDate) ? selectedDate : dates.get(0));
	}

	private void ShowDates() {
		if (dates.isEmpty())
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(dates.toArray(new String[dates.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SelectDate(dates.get(which));
			}
		});
		builder.show();
	}

	private void ShowRooms() {
		if (rooms.isEmpty())
			return;
		String[] names = new String[rooms.size()];
		for (int i = 0; i < rooms.size(); i++)
			names[i] = RoomName(rooms.get(i));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getMessage(this, "APP_Rooms"));
		builder.setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SelectRoom(rooms.get(which));
			}
		});
		builder.show();
	}

	/**
	 * Date is a label from RoomsDB.GetDates. The room stays selected when it is free that day too.
	 */
	private void SelectDate(String Date) {
		selectedDate = Date;
		txtDate.setText(Date);
		RoomsDB rdb = new RoomsDB(this);
		windows = rdb.GetRooms(Date);
		rdb.close();

		rooms = new ArrayList<Rooms>();
		List<String> numbers = new ArrayList<String>();
		Rooms keep = null;
		for (Rooms r : windows) {
			if (!numbers.contains(r.ROOM_NUMBER)) {
				numbers.add(r.ROOM_NUMBER);
				rooms.add(r);
				if (selectedRoom != null && r.ROOM_NUMBER != null && r.ROOM_NUMBER.equalsIgnoreCase(selectedRoom.ROOM_NUMBER))
					keep = r;
			}
		}
		SelectRoom(keep != null ? keep : (rooms.isEmpty() ? null : rooms.get(0)));
	}

	/**
	 * Shows the room's day: its booked appointments, and its free windows cut into half-hour
	 * slots that do not clash with an appointment and have not started yet.
	 */
	private void SelectRoom(Rooms room) {
		selectedRoom = room;
		txtRooms.setText(room != null ? RoomName(room) : "");
		ArrayList<WeekSets> list = new ArrayList<WeekSets>();
		if (room != null) {
			RoomsDB rdb = new RoomsDB(this);
			Cursor c = rdb.FetchAppointments(room.ROOM_NUMBER, selectedDate);
			if (c != null && c.moveToFirst()) {
				do {
					Rooms booked = rdb.CursorToObj(c);
					if (booked.APPOINT_START != null && booked.APPOINT_END != null)
						list.add(GetSlot(booked.APPOINT_START, booked.APPOINT_END, false));
				} while (c.moveToNext());
			}
			rdb.cursorDeactivate(c);

			Date now = new Date();
			List<String> added = new ArrayList<String>();
			for (Rooms w : windows) {
				if (w.ROOM_NUMBER == null || !w.ROOM_NUMBER.equalsIgnoreCase(room.ROOM_NUMBER) || w.AVAIL_START == null || w.AVAIL_END == null)
					continue;
				// A window running past midnight is cut at the end of its first day
				Calendar dayEnd = Calendar.getInstance();
				dayEnd.setTime(w.AVAIL_START);
				dayEnd.set(Calendar.HOUR_OF_DAY, 0);
				dayEnd.set(Calendar.MINUTE, 0);
				dayEnd.set(Calendar.SECOND, 0);
				dayEnd.set(Calendar.MILLISECOND, 0);
				dayEnd.add(Calendar.DAY_OF_YEAR, 1);
				Date end = w.AVAIL_END.before(dayEnd.getTime()) ? w.AVAIL_END : dayEnd.getTime();

				// Slots start on the hour or half hour
				Calendar slot = Calendar.getInstance();
				slot.setTime(w.AVAIL_START);
				int rem = slot.get(Calendar.MINUTE) % SLOT_MINUTES;
				if (rem > 0 || slot.get(Calendar.SECOND) > 0)
					slot.add(Calendar.MINUTE, SLOT_MINUTES - rem);
				slot.set(Calendar.SECOND, 0);
				slot.set(Calendar.MILLISECOND, 0);
				while (true) {
					Date s = slot.getTime();
					slot.add(Calendar.MINUTE, SLOT_MINUTES);
					Date e = slot.getTime();
					if (e.after(end))
						break;
					String start = CommonFunctions.convertDateToString(DATE_TIME_FORMAT, s);
					if (s.before(now) || added.contains(start))
						continue;
					if (!rdb.isAppointmentExists(room.ROOM_NUMBER, start, CommonFunctions.convertDateToString(DATE_TIME_FORMAT, e))) {
						added.add(start);
						list.add(GetSlot(s, e, true));
					}
				}
			}
			rdb.close();
			Collections.sort(list, new Comparator<WeekSets>() {
				@Override
				public int compare(WeekSets a, WeekSets b) {
					return a.Start.compareTo(b.Start);
				}
			});
		}
		calendarView.SetWeekSet(list);
	}

	/**
	 * A free slot carries its start and end ("yyyy-MM-dd'T'HH:mm:ss") as tag; a booked one none.
	 */
	private WeekSets GetSlot(Date Start, Date End, boolean isFree) {
		WeekSets w = new WeekSets();
		w.Start = Start;
		w.End = End;
		w.isFree = isFree;
		w.Text = CommonFunctions.convertDateToString(getCurrentHourFormat(), Start) + " - " + CommonFunctions.convertDateToString(getCurrentHourFormat(), End);
		if (isFree)
			w.Tag = new String[]{CommonFunctions.convertDateToString(DATE_TIME_FORMAT, Start), CommonFunctions.convertDateToString(DATE_TIME_FORMAT, End)};
		return w;
	}

	OnClickListener slotClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() instanceof String[] && selectedRoom != null) {
				String[] slot = (String[]) v.getTag();
				ConfirmBooking(selectedRoom, slot[0], slot[1], ((TextView) v).getText().toString());
			}
		}
	};

	/**
	 * Asks for the meeting title (the room name by default) before booking.
	 */
	private void ConfirmBooking(final Rooms room, final String Start, final String End, String Time) {
		final EditText etTitle = new EditText(this);
		etTitle.setHint(getMessage(this, "APP_Title_Req"));
		etTitle.setText(RoomName(room));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(RoomName(room));
		builder.setMessage(selectedDate + "\n" + Time);
		builder.setView(etTitle);
		builder.setPositiveButton(getMessage(this, "APP_Save"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String Title = etTitle.getText().toString().trim();
				if (!CommonFunctions.HasValue(Title)) {
					ShowAlert(getMessage(BookAppointment.this, "enterTitle"));
					return;
				}
				Book(room, Start, End, Title);
			}
		});
		builder.setNegativeButton(getMessage(this, "APP_Cancel"), null);
		builder.show();
	}

	/**
	 * Posts the booking as a new personal session ("0") in the room, like AddAppointment does.
	 */
	private void Book(Rooms room, String Start, String End, String Title) {
		WSResponce WS = new WSResponce(this);
		WSRequest wrSession = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", save, WSResponce.METHOD_POST);
		String userID = GetUserID();
		String param = CommonFunctions.getUserSessionParamXML(Start, "", End, "", room.ROOM_NUMBER, room.ROOM_LOCATION, GetEventCode(), "0", Title, "", room.FLOORMAP_NUMBER, "", "0", userID);
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.InsertPersonalSession), "", "", param);
		wrSession.AddParameters("request body", requestBody);
		wrSession.SetUploadJsonResponce(true);
		// The saved session is written through MyPersonalSessionDB before save runs.
		wrSession.SetdatabaseObj(new MyPersonalSessionDB(this));
		WS.AddRequest(wrSession);
		WS.SetShowNetNotavalableMessage(true);
		WS.Start();
	}

	private String RoomName(Rooms room) {
		return CommonFunctions.HasValue(room.ROOM_LOCATION) ? room.ROOM_LOCATION : room.ROOM_NUMBER;
	}
}
