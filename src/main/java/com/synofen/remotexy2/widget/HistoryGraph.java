package com.synofen.remotexy2.widget;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.synofen.remotexy2.Layout;
import com.synofen.remotexy2.RemoteXyDatabase;
import com.synofen.remotexy2.ViewId;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.element.ListWidget;
import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.CanvasPainter;
import com.synofen.remotexy2.r.RectD;
import com.synofen.remotexy2.r.TouchEvent;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.variable.VariableListener;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HistoryGraph extends ElementPainter {

	private long windowStart = 0;
	private long windowEnd = 0;
	private long timeSpan = 60000;
	private long timePerColumn = 0;
	private long baseTimePerColumn = 0; // base column time for detecting significant changes of the column time
	private double maxValue = 1;
	private double minValue = -1;
	private boolean followCurrentTime = true;
	private boolean autoScale = true;
	private long now() {
		return System.currentTimeMillis();
	}

	private RemoteXyDatabase database;
	private int channelCount = 0;
	private float[] lastValues;
	private boolean[] enabledFlags;
	private ArgbColor[] channelColors; // colors for channels lines, labels and buttons

	Handler handler;		// schedules periodic redraw

	/**
	 * Field min always holds the highest value seen and max the lowest, because every update keeps
	 * the larger value in min and the smaller in max. Drawing and autoscale read the fields that
	 * way, so new code must keep this order.
	 */
	private class MinMax {
		float min;
		float max;
		MinMax(float value) { min = value; max = value; }
		void extendMax(float value) { if(min<value) min = value; if(max>value) max=value;  }	// set range to include given value
		void extendRange(float new_min, float new_max) { if(min<new_min) min = new_min; if(max>new_max) max=new_max; } // extend range to include given range
		boolean sameRange(MinMax range) { return min == range.min && max == range.max; }
		void setValue(float value) { min = max = value; }
		void setRange(float new_min, float new_max) { min = new_min; max = new_max; }
	}

	/**
	 * points is indexed by channel. A null slot means no data for that channel in this column.
	 */
	private class Bucket {
		long time;
		MinMax[] points = null;
		/**
		 * Only enabled channels with an empty slot get filler. Channels that never received data
		 * stay null and draw nothing.
		 */
		void fillSlots() {
			for(int i=0;i<channelCount;i++) {
				if(enabledFlags[i]&&points[i]==null) points[i] = new MinMax(lastValues[i]);
			}
		}
		Bucket(long new_time) {
			points = new MinMax[channelCount];
			for(int i=0;i<channelCount;i++) points[i] = null;
			time = new_time;
		}
	}

	/**
	 * A TimeSpan is one time range of a track with its buckets, newest first. loaded means its
	 * rows have been read or that it only takes live values.
	 */
	private class TimeSpan {
		long startTime;
		long endTime;
		ArrayList<Bucket> buckets = new ArrayList<>();
		boolean loaded = false;
		Track track = null;

		synchronized Bucket getBucket(int idx) {
			if(buckets.size()>idx) return buckets.get(idx);
			return null;
		}

		public synchronized void addValue(int channel,float value,long time) {
			extendTo(time);	// ensure span extended
			// deliver to corresponding bucket
			if(buckets.size() == 0) return;	// no buckets
			// Buckets newer than the value exist when setEnd has already extended the span to the
			// window end. fillSlots gave them the previous last value, so they are overwritten to
			// carry the newest one.
			int i=0;
			Bucket bucket = buckets.get(0);
			// find appropriative bucket
			while(bucket.time>time) {
				// buckets newer than the value take it as their only value
				if(bucket.points[channel] == null) bucket.points[channel] = new MinMax(value);
				else bucket.points[channel].setValue(value);
				// continue with next bucket
				i++;
				// When every bucket is newer than the value, the method returns here and
				// lastValues and enabledFlags stay unchanged.
				if(i>=buckets.size()) return;
				bucket = buckets.get(i);
			}
			// add point to bucket
			if(bucket.points[channel] == null) bucket.points[channel] = new MinMax(value);
			else bucket.points[channel].extendMax(value);
			lastValues[channel] = value;			// remember last value
			enabledFlags[channel] = true;		// mark as data comes
		}

		// extend time span including buckets up to specified time
		public synchronized void extendTo(long end) {
			long time;

			if(end>endTime) endTime = end;

			// find start to extend
			if(buckets.size()>0) {
				time = buckets.get(0).time;
				// This is the next column boundary after the newest bucket, e.g. timePerColumn
				// 1000 and a newest bucket at 5300 give 6000. timePerColumn must be positive here,
				// because a zero divisor throws ArithmeticException.
				time = time - time%timePerColumn + timePerColumn; // ceil bucket time to column bounds move to next bucket time
			}
			else time = startTime;
			// extend
			for(;time<end;) {
				Bucket bucket = new Bucket(time);
				bucket.fillSlots();
				buckets.add(0,bucket);
				time = time - time%timePerColumn + timePerColumn; // ceil bucket time to column bounds move to next bucket time
			}
		}

		/**
		 * Buckets are built only for an empty span. They are column aligned and newest first, e.g.
		 * timePerColumn 1000, startTime 2500 and endTime 5300 give 5000, 4000, 3000 and a partial
		 * bucket at 2500.
		 */
		public synchronized void fillBuckets() {
			if(buckets.size()>0) return;
			long time = endTime;
			time -= endTime%timePerColumn;
			while(time>=startTime) {
				Bucket bucket = new Bucket(time);
				buckets.add(bucket);
				time -= timePerColumn;
			}
			// This is skipped when startTime is aligned, because the loop already placed a bucket
			// there.
			if(time<startTime&&time+timePerColumn>startTime) { // 1 bucket outside bounds
				Bucket bucket = new Bucket(startTime);
				buckets.add(bucket);
			}
		}

		synchronized void clearBuckets() {
			buckets.clear();
			loaded = false;
		}

		synchronized void detach() {
			track=null;
			buckets.clear();
		}

		TimeSpan(long start,long end,Track new_track) {
			startTime = start;
			endTime = end;
			track = new_track;
		}
	}

	/**
	 * A track is one recorded session. Its spans lie newest first and cover from its end back
	 * towards its start.
	 */
	private class Track {
		long start = 0;
		long end = 0;
		long id;
		ArrayList<TimeSpan> spans = new ArrayList<>();

		synchronized TimeSpan getSpan(int spanIndex) {
			if(spans.size()>spanIndex) return spans.get(spanIndex);
			return null;
		}

		/**
		 * The new span inherits loaded, so on the live track it is never read from the database
		 * and only collects live values.
		 */
		synchronized void prependSpan() {
			if(spans.size()>0) {
				TimeSpan span = new TimeSpan(spans.get(0).endTime + 1,now(),this);
				span.loaded = spans.get(0).loaded;
				spans.add(0, span);
			}
		}

		public synchronized void addValue(int i, float value, long time) {
			setEnd(time); // ensure track end extends up to last data
			if(spans.size()>0) spans.get(0).addValue(i,value,time); // if span is exists deliver point to it
		}

		public synchronized void setEnd(long new_end) {
			if(new_end>end) end = new_end; // remember end if greater
			if(spans.size()>0) spans.get(0).extendTo(new_end);// extend to point connecting data spans by time
		}

		/**
		 * leftOpen is true only for the selected track, which gets a fresh loaded live span. Other
		 * tracks lose all spans and rebuild them through extendTo.
		 */
		synchronized void reset(boolean leftOpen) {
			for(int i=0;i<spans.size();i++) spans.get(i).clearBuckets();
			spans.clear();
			if(leftOpen) { // open track: create 1 span opened for left side
				TimeSpan span = new TimeSpan(now(),end,this);
				span.loaded = true; // appropriative sample is loaded already
				spans.add(span);
			}
		}

		synchronized void clearSpans() {
			for(int i=0;i<spans.size();i++) spans.get(i).detach();
			spans.clear();
		}

		/**
		 * Older spans of at most timeSpan each are added, newest first in the list, until to_time
		 * is covered, never reaching before the track start. E.g. end 100000, start 0, timeSpan
		 * 60000 and to_time 10000 give [40001,100000] and then [0,40000].
		 */
		public synchronized void extendTo(long to_time) {
			if(to_time<start) to_time=start; // extend not before track start
			// The track ends before to_time, so it has nothing to show from there on.
			if(to_time>end) return; // does not extend up to end

			long right_border = end;
			if(spans.size()>0) {
				right_border = spans.get(spans.size() - 1).startTime - 1;
				if (to_time > right_border) return; // appropriative preceding span is exists already
			}

			//extend up to start time
			while(to_time<=right_border) {
				long span_start = (right_border-timeSpan+1);
				if(span_start < start) span_start = start;
				TimeSpan span = new TimeSpan(span_start,right_border,this);
				spans.add(span);
				right_border = span_start - 1;
			}
		}

		/**
		 * The live session (leftOpen) starts with one empty span at now, marked loaded. Its
		 * buckets come only from addValue and setEnd.
		 */
		Track(long new_id,long new_start,long new_end,boolean leftOpen) {
			id = new_id;
			start = new_start;
			if(leftOpen) {	// opened to left side
				end = now();
				TimeSpan span = new TimeSpan(end,end,this);
				span.loaded = true; // appropriative sample is loaded already
				spans.add(span);
			}
			else {
				end = new_end;
			}
		}
	}

	/**
	 * Tracks are walked in list order, and each track's spans and buckets from index 0, so newest
	 * first within a track. draw consumes this in one pass from the right edge leftwards and
	 * expects bucket times not to rise along the walk.
	 */
	private class HistoryIterator {
		Track currentTrack = null;
		TimeSpan currentSpan = null;
		Bucket currentBucket = null;
		MinMax[] bucketValues = null;
		int sampleIndex; // index of time span on track
		int trackIndex = 0; //index of track inside sample
		int bucketIndex  = -1; // index of bucket inside time span

		/**
		 * currentBucket stays null once all tracks are exhausted. Spans whose buckets were cleared
		 * are passed over.
		 */
		void advance() { // pass to next bucket
			bucketIndex++;
			currentBucket = null;
			bucketValues = null;

			for(;currentBucket==null;) {

				if(currentTrack==null) {
					if(trackIndex<history.trackCount) {
						// initialize by first track
						currentTrack = history.tracks.get(trackIndex);
						sampleIndex = 0;
					} else return; // end of history
				}
				if(currentSpan==null) {
					currentSpan = currentTrack.getSpan(sampleIndex);
					if(currentSpan==null) { // track over, switch to next track
						trackIndex++;
						currentTrack = null;
						continue;
					}
					bucketIndex=0;
				}
				currentBucket = currentSpan.getBucket(bucketIndex);
				if(currentBucket == null) { // time span over,  switch to next time span
					sampleIndex++;
					currentSpan = null;
					continue;
				}
				bucketValues = currentBucket.points;
			}
		}

		HistoryIterator() {
			// bucketIndex starts at -1 so that the first advance lands on 0.
			advance(); // initialize: reset positions and initialize bucket with 1st values
		}
	}

	/**
	 * This list has the same order as the channels, so a field index in loadSpan is also the
	 * channel index.
	 */
	private ArrayList<Variable> valueSources = null;

	// loads and manage buckets history: buckets <---> time spans <---> tracks
	private class HistoryLoader {
		ArrayList<Track> tracks = null; // one track per recorded session of the device

		int trackCount = 0;
		Track selectedTrack = null;
		int selectedIndex = -1;

		// thread load data from DB into buckets asynchronously and independent from GUI
		class SampleLoader extends Thread {
			Boolean cancelled = false;
			Boolean done = false;
			public long lastTime  = 0;

			// load buckets associated with given span
			void loadSpan(HistoryGraph.TimeSpan span) {
				long value_time = 0;

				for (int fieldIndex = 0; fieldIndex < valueSources.size(); fieldIndex++) { // load all fields
					 // load fields independently and asynchronously of GUI
					if (span == null) continue;
					synchronized (span) {
						Variable field = valueSources.get(fieldIndex); // alias

						// fill with buckets
						span.fillBuckets();
						// take last value before the time span
						Cursor cursor = database.queryRealHistory(span.track.id, field.index, 0, span.startTime - 1, true, 1);
						int lastColumn = cursor.getColumnIndex("Value");
						boolean lastPresented = false;
						float lastValue = 0;
						if (cursor.moveToNext()) {
							lastValue = cursor.getFloat(lastColumn);
							lastPresented = true;
						}
						cursor.close();
						cursor = database.queryRealHistory(span.track.id, field.index, span.startTime, span.endTime, false, 0);
						int valueColumn = cursor.getColumnIndex("Value");
						int timeColumn = cursor.getColumnIndex("Time");

						boolean timePresented = false;
						MinMax value_point = null;

						// enumerate buckets from oldest to newest
						MinMax last_point = null;
						// Buckets run oldest to newest here, since the list is newest first. Each
						// bucket starts from the last value before it, so a column without samples
						// still shows the level then in effect. A sample read past time_to stays
						// in value_time for a later bucket.
						for (int i = span.buckets.size() - 1;i >= 0; i--) {
							Bucket bucket = span.buckets.get(i);
							long time_to = bucket.time + timePerColumn - 1; // take values one before the next bucket time
							if (time_to > span.endTime) time_to = span.endTime; // last bucket will be not wider than span last time, even if it is not multiple of time per bucket
							value_point = null;
							if (lastPresented) value_point = new MinMax(lastValue); // last value is left value of next range
							// take appropriative points inside bucket
							if (!timePresented) {
								timePresented = cursor.moveToNext();
								if (timePresented) value_time = cursor.getLong(timeColumn);
							}
							for (; value_time <= time_to && timePresented;) {
								lastValue = cursor.getFloat(valueColumn);
								if (value_point == null) value_point = new MinMax(lastValue);
								else value_point.extendMax(lastValue);
								// next point
								timePresented = cursor.moveToNext();
								if (timePresented) value_time = cursor.getLong(timeColumn);
								//  interrupt execution if it is cancelled externally
								if (isCancelled()) { cursor.close(); return; } // finish

								lastPresented = true;
							}
							// interrupt execution if it is cancelled externally
							if (isCancelled()) { cursor.close(); return; } // finish

							// fill bucket values
							if (value_point != null) {
								// reuse identic points from previous buckets
								if (last_point != null && last_point.sameRange(value_point)) value_point = last_point; // reuse non empty bucket, trim RAM usage
								// Consecutive buckets may share one MinMax instance here. An
								// in-place change such as setValue or extendMax on it shows in all
								// of them.
								bucket.points[fieldIndex] = value_point;
								last_point = value_point;
							}
						}
						cursor.close();
						// interrupt execution if it is cancelled externally
						if (isCancelled()) return; // finish
						// notify appearance of buckets with data
						refresh();
					}
					// give time to system to notify current state to viewer
					for(int x=0;x<2;x++) {
						// The short sleeps let the UI thread draw the partial result after each
						// field and keep cancellation responsive.
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
						// interrupt execution if it is cancelled externally
						if (isCancelled()) return; // finish
					}
					// interrupt execution if it is cancelled externally
					if (isCancelled()) return; // finish
				}

			}

			boolean isCancelled() {
				synchronized (cancelled) {
					return cancelled;
				}
			}

			boolean isDone() {
				synchronized (done) {
					return done;
				}
			}

			void resetTime() {
				lastTime = 0;
			}

			void markDone() {
				synchronized (done) {
					done = true;
				}
			}

			void cancel() {
				synchronized (cancelled) {
					cancelled = true;
				}
			}

			@Override
			public void run() {

				// Each round extends tracks to the window start, starts a new live span when
				// needed, drops buckets of offscreen spans, loads onscreen spans, then sleeps
				// about 20 ms.
				for (;!isCancelled();) { // do while not requested cancel
					// load to left from last time to start time
					if ((windowStart > 0) && (timePerColumn > 0)) {
						// Tracks are extended only when the window has moved further left than
						// before. resetTime sets lastTime to 0, so after finishLoad the next round
						// extends them again.
						if (lastTime == 0 || windowStart < lastTime) {
							lastTime = windowStart; // start to load up to window start
							for (int i = 0;i < tracks.size(); i++) { // extend all tracks up to specified time to left side
								tracks.get(i).extendTo(lastTime);
								if (isCancelled()) break;//finish
							}
						}
						if (isCancelled()) break;//finish

						// start a new span on the selected track once its newest span begins before the displayed time span
						if (selectedTrack != null && timeSpan > 0) {
							if (selectedTrack.spans.size() > 0) {
								TimeSpan span = selectedTrack.getSpan(0);
								if (span != null) {
									// This keeps the live span no longer than about timeSpan. With
									// timeSpan 60000, for example, a new span begins once the
									// newest one started more than a minute ago.
									if (span.startTime < now() - timeSpan) {
										selectedTrack.prependSpan();
									}
								}
							}
						}
						// trim offscreen spans
						for (int i = 0;i < tracks.size(); i++) {// for each track
							Track current_track = tracks.get(i);
							for (int j = current_track.spans.size() - 1;j >= 0; j--) { // for each span in reverse order
								TimeSpan span = current_track.getSpan(j);
								if (span == null) break;
								if (span.buckets.size() > 0) {	// if span contains buckets
									if (span.endTime < windowStart ||
											span.startTime > windowEnd) { // span out of window
										if (current_track != selectedTrack) { // spans of the selected track are kept
											if (j == 0) { // only the newest span is cleared
												// clearBuckets also resets loaded, so the span is
												// read again once it comes back into the window.
												span.clearBuckets();// remove buckets from offscreen span
											}
										}
									}
								}
							}
							// interrupt execution if it is cancelled externally
							if (isCancelled()) break;//finish
						}
						// interrupt execution if it is cancelled externally
						if (isCancelled()) break; // finish

						// load spans if required
						for (int i=0;i < tracks.size(); i++) { // for each track
							Track current_track = tracks.get(i);
							for (int j = current_track.spans.size() - 1;j >= 0; j--) { // for each span in reverse order
								TimeSpan span = current_track.getSpan(j);
								if (span == null) break;
								if (!span.loaded) { // span is not loaded and onscreen
									if (span.startTime <= windowEnd && span.endTime >= windowStart) {
										// loaded is set before loading, so later rounds never load
										// the same span twice.
										span.loaded = true;
										// create and pack buckets with samples from database
										loadSpan(span);
									}
								}
								// interrupt execution if it is cancelled externally
								if (isCancelled()) break; //finish
							}
						}
						// interrupt execution if it is cancelled externally
						if (isCancelled()) break; //finish
					}
					// don't be too greedy
					for(int x=0;x<2;x++) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
						if (isCancelled()) break; //finish
					}
				}

				markDone();
			}
		}

		SampleLoader loader = null;

		HistoryLoader(long deviceId, long recentSampleId) {

			tracks = new ArrayList<>();

			// read tracks
			Cursor cursor = database.querySessions(deviceId);

			int idColumn = cursor.getColumnIndex("ID");
			int startTimeColumn = cursor.getColumnIndex("StartTime");
			int endTimeColumn = cursor.getColumnIndex("EndTime");
			for (;cursor.moveToNext();) {
				// get tracks
				long sample_id = cursor.getLong(idColumn);
				long start_time = cursor.getLong(startTimeColumn);
				long end_time = cursor.getLong(endTimeColumn);
				// The session whose id equals recentSampleId is the live one. It is left open and
				// becomes selectedTrack.
				Track track = new Track(sample_id,start_time,end_time,sample_id == recentSampleId);
				tracks.add(track);
				// current track waiting for live data
				if(sample_id==recentSampleId) {
					selectedTrack = track;
					selectedIndex = tracks.indexOf(selectedTrack);
				}
			}
			cursor.close();
			trackCount = tracks.size();
			// start loader thread: read data from database and collect buckets independently
			loader = new SampleLoader();
			loader.start();
		}

		/**
		 * This blocks the caller until run has returned, polling every 10 ms. It also sets the
		 * graph's valueSources to null, which makes addValue drop later values.
		 */
		void close() { // stop loader and data loading
			if(loader!=null) {
				loader.cancel();
				while(!loader.isDone()) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
				}
			}
			loader = null;
			valueSources = null;

			if(tracks!=null) {
				for(int i=0;i<tracks.size();i++) {
					Track track = tracks.get(i);
					track.clearSpans();
				}
				tracks.clear();
			}
			tracks = null;
			selectedTrack = null;
		}

		public void addValue(int i,float value,long time) {
			if(valueSources == null) return;
			if(selectedTrack == null) return;

			// dispatch to corresponding track: latest and opened for live data
			selectedTrack.addValue(i,value,time);
		}

		// update end time: used even if there no data
		public void setTime(long time) {
			if(selectedTrack == null) return;
			selectedTrack.setEnd(time);
		}

		/**
		 * This runs after a large change of timePerColumn. The buckets were sized for the old
		 * column width, so all are discarded and reloaded for the current window.
		 */
		void finishLoad() {
			// free buckets on all loaded spans and tracks
			for(int i=0;i<tracks.size();i++) {
				tracks.get(i).reset(selectedIndex == i);
			}
			loader.resetTime();
		}

		void clearSelection() {
			if(selectedTrack!=null) {
				selectedTrack = null;
				selectedIndex=-1;
			}
		}
	}

	private HistoryLoader history;

	public HistoryGraph(Element element,DeviceView metrics) {
		super(element, metrics);

		System.currentTimeMillis();
		handler = new Handler();
		delayHandler = new Handler();
		database = element.device.app.getPrefs();
		valueSources = element.variables;
		channelCount = valueSources.size();
		lastValues = new float[channelCount];
		enabledFlags = new boolean[channelCount];
		for(int i=0;i<channelCount;i++) {
			// Channels without a value yet stay disabled, so buckets created before their first
			// sample get no filler.
			enabledFlags[i] = valueSources.get(i).initialized;
			lastValues[i] = (float) valueSources.get(i).asDouble();
		}
		updateWindowEnd(); // align
		ListWidget listWidget = (ListWidget) this.element;
		channelColors = new ArgbColor[channelCount];
		for(int i=0;i<channelCount;i++) channelColors[i] = ArgbColor.fromIndex(listWidget.pins[i]);
		// lockId picks the session that receives live values.
		history = new HistoryLoader(element.device.settings.handle,element.device.lockId);
	}

	private double touchDownX;
	private double touchDownY;
	private double savedMaxValue;
	private double savedMinValue;
	private int firstPointerId;

	private double secondTouchDownX;
	private double secondTouchDownY;
	private double firstTouchX;
	private double firstTouchY;
	private double secondTouchX;
	private double secondTouchY;
	private int secondPointerId;
	private boolean panning = false;
	private boolean scaling = false;
	private long savedStart;
	private long savedEnd;
	private double xScale;
	private double yScale;
	/**
	 * Entries from 30 days on use long arithmetic. 30 days in milliseconds (2,592,000,000) exceeds
	 * the int range, while two weeks (1,209,600,000) still fits.
	 */
	final private long periodSteps[] = {
			1*1000,	// 1 sec
			2*1000,	// 2 sec
			5*1000,	// 5 sec
			10*1000,	// 10 sec
			30*1000, // 30 sec
			1*60*1000, // 1 min
			2*60*1000, // 2 min
			5*60*1000, // 5 min
			10*60*1000, // 10 min
			30*60*1000, // 30 min
			60*60*1000, // 1 hour
			2*60*60*1000, // 2 hour
			3*60*60*1000, // 3 hour
			6*60*60*1000, // 6 hour
			12*60*60*1000, // 12 hour
			24*60*60*1000, // 1 day
			24*60*60*1000*2, // 2 days
			24*60*60*1000*3, // 3 days
			24*60*60*1000*7, // 1 week
			24*60*60*1000*7*2, // 2 week
			24L*60*60*1000*30, // 30 days
			24L*60*60*1000*61, // 61 days
			24L*60*60*1000*128, // 128 days
			24L*60*60*1000*365 // year
	};


	// dialog to choose displayed period, scale mode and return to current time
	private void showPeriodDialog() {
		final Dialog dialog = new Dialog(metrics.getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(Layout.dialog_device_historygraph);

		// background of dialog
		LinearLayout dialog_layout = dialog.findViewById(ViewId.dialog_device_historygraph_layot);
		ArgbColor bg_color = ArgbColor.fromIndex(element.secondColorIndex);
		dialog_layout.setBackgroundColor(bg_color.argb);

		Button button = dialog.findViewById(ViewId.dialog_device_historygraph_period_7d);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				timeSpan = 24*60*60*1000*7;
				dialog.dismiss();
			}
		});
		button = dialog.findViewById(ViewId.dialog_device_historygraph_period_1d);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				timeSpan = 24*60*60*1000;
				dialog.dismiss();
			}
		});
		button = dialog.findViewById(ViewId.dialog_device_historygraph_6h);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				timeSpan = 6*60*60*1000;
				dialog.dismiss();
			}
		});
		button = dialog.findViewById(ViewId.dialog_device_historygraph_1h);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				timeSpan = 60*60*1000;
				dialog.dismiss();
			}
		});
		button = dialog.findViewById(ViewId.dialog_device_historygraph_15m);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				timeSpan = 15*60*1000;
				dialog.dismiss();
			}
		});
		button = dialog.findViewById(ViewId.dialog_device_historygraph_5m);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				timeSpan = 5*60*1000;
				dialog.dismiss();
			}
		});
		button = dialog.findViewById(ViewId.dialog_device_historygraph_1m);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				timeSpan = 1*60*1000;
				dialog.dismiss();
			}
		});
		button = dialog.findViewById(ViewId.dialog_device_historygraph_15s);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				timeSpan = 15*1000;
				dialog.dismiss();
			}
		});
		button = dialog.findViewById(ViewId.dialog_device_historygraph_autoscale);
		button.setText(autoScale?"Fixed scale":"Auto scale");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				autoScale=!autoScale;
				dialog.dismiss();
			}
		});

		button = dialog.findViewById(ViewId.dialog_device_historygraph_curtime);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				followCurrentTime=true;
				dialog.dismiss();
			}
		});

		button = dialog.findViewById(ViewId.dialog_device_historygraph_cancel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		Window window = dialog.getWindow();
		if(window!=null) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		dialog.show();
	}

	Handler delayHandler;

	@Override
	public void update() {
		// This stops the periodic redraw and blocks until the loader thread has ended.
		handler.removeCallbacks(refreshTask);
		if(history !=null) history.close();
		history = null;
	}

	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			// Removing pending posts first keeps at most one redraw queued.
			handler.removeCallbacks(refreshTask);
			refresh();
		}
	};

	Runnable delayedRefreshTask =  new Runnable() {
		@Override
		public void run() {
			// This runs 1500 ms after the last significant change of column time. The current
			// value then becomes the base for the 10 % test.
			handler.removeCallbacks(refreshTask);
			if(history !=null) history.finishLoad();
			baseTimePerColumn = timePerColumn;
		}
	};

	@Override
	public void onChanged(Variable variable, VariableListener listener) {
		updateWindowEnd();
		ListWidget element = (ListWidget) this.element;
		// Values are recorded only once draw has set a column width; before that they are dropped.
		if(timePerColumn>0 && history!=null) {
			int index = valueSources.indexOf(variable);
			if(index>=0) history.addValue(index, (float) variable.asDouble(), variable.timestamp);
		}
		refresh();
		super.onChanged(variable, listener);
	}

	@Override
	public boolean onTouch(float x, float y, int pointer, int touch_action) {

		return false;
	}

	@Override
	public boolean handleTouch(TouchEvent touch) {
		boolean res = false;
		ListWidget element = (ListWidget) this.element;
		RectD rect = getBounds();

		if(touch.action==TouchEvent.TouchAction.TOUCH_DOWN) {
			if(rect.contains(touch.x,touch.y)) {
				// 0 marks a free pointer slot.
				if(firstPointerId==0) { // handle first touch
					touchDownX = touch.x;
					touchDownY = touch.y;
					firstPointerId = touch.pointerId;
					panning = false;
					scaling = false;
				}
				else if(secondPointerId==0) { // handle second touch
					secondTouchDownX = touch.x;
					secondTouchDownY = touch.y;
					firstTouchX = touchDownX;
					firstTouchY = touchDownY;
					secondTouchX = secondTouchDownX;
					secondTouchY = secondTouchDownY;
					xScale = 1;
					yScale = 1;
					secondPointerId = touch.pointerId;
					panning = false;
					scaling = false;
					savedStart = windowStart;
					savedEnd = windowEnd;
					savedMaxValue = maxValue;
					savedMinValue = minValue;
					autoScale = false;
				}
			}
		}
		else if(touch.action==TouchEvent.TouchAction.TOUCH_MOVE||touch.action==TouchEvent.TouchAction.TOUCH_UP) {
			if(secondPointerId==0) { // only first pointer
				if(firstPointerId == touch.pointerId) { // single touch drag: pan
					DeviceView view = metrics;
					// A 1080 x 1920 px view, for example, gives a 30 px threshold; vertical
					// scaling needs twice that.
					double drag_threshold = (view.height + view.width) / 100;
					double drag_threshold_y = drag_threshold;

					// seek to old position
					if(!panning) {	// time drag
						if(Math.abs(touch.x-touchDownX)>drag_threshold) { // threshold is used set panning mode enabled
							savedEnd = windowEnd;
							panning = true;
						}
					}
					if(panning) { // process panning
						// One pixel of drag moves the window by one column time, so the data stays
						// under the finger. Dragging right moves into the past.
						windowEnd = savedEnd - (long) ((touch.x-touchDownX)*timePerColumn);
						if(windowEnd>=now()) followCurrentTime=true;
						else followCurrentTime = false;
						updateWindowEnd();
						res = true;
					}

					// seek scale
					double scale_delta_y = touch.y-touchDownY;

					if(!scaling) {	// scale changing
						if(Math.abs(scale_delta_y)>drag_threshold_y*2) {
							savedMaxValue = maxValue;
							savedMinValue = minValue;
							scaling = true;
							autoScale = false;
						}
					}

					if (scaling) {	// shift the value range
						// Dragging down raises both bounds by a share of the current range, so the
						// traces move with the finger.
						double delta = scale_delta_y / rect.height() *(maxValue-minValue);
						maxValue = savedMaxValue + delta;
						minValue = savedMinValue + delta;
						res = true;
					}

					// finish touch processing
					if(touch.action==TouchEvent.TouchAction.TOUCH_UP) {
						firstPointerId = 0;
						secondPointerId = 0;
						// A tap without pan or scale opens the period dialog.
						if(!scaling&&!panning) showPeriodDialog();
					}
				}
			}
			else if(firstPointerId == touch.pointerId||secondPointerId==touch.pointerId) { // accept two pointers
				if(firstPointerId==touch.pointerId) { // current touch is first: update appropriative touch data
					firstTouchX = touch.x;
					firstTouchY = touch.y;
				}
				else {
					secondTouchX = touch.x;
					secondTouchY = touch.y;
				}
				// determine dominant axis of gesture
				double x_delta = Math.abs(touchDownX-secondTouchDownX); // gesture covers some x space
				double y_delta = Math.abs(touchDownY-secondTouchDownY); // gesture covers some y space
				if(x_delta > y_delta) { // horizontal gesture detected, calculate scroll and time
					if(secondTouchX - firstTouchX != 0) {
						// The ratio is initial finger distance over current distance. Spreading
						// from 200 px to 400 px gives 0.5 and halves the saved window, from 60 s
						// to 30 s. The result is clamped to between 5 s and 365 days.
						xScale = Math.abs((secondTouchDownX - touchDownX) / (secondTouchX - firstTouchX));
						timeSpan = (long)((savedEnd - savedStart)*xScale);
						if(timeSpan<5000) timeSpan = 5000;
						if(timeSpan>24L*60*60*1000*365) timeSpan = 24L*60*60*1000*365;

						// The finger currently on the right drives the pan. Its offset is
						// truncated to whole pixels before it is multiplied by the column time.
						if(firstTouchX>secondTouchX) windowEnd = savedEnd - (long)(firstTouchX - touchDownX)*timePerColumn;
						else windowEnd = savedEnd - (long)(secondTouchX - secondTouchDownX)*timePerColumn;

						if(windowEnd>=now()) followCurrentTime=true;
						else  followCurrentTime = false;
						res = true;
						updateWindowEnd();
					}
				}
				else { // vertical gesture detected, calculate scroll and scale
					if(secondTouchY - firstTouchY != 0) {
						// The same ratio applies to the value range. A saved range of -1..1 with
						// fingers going from 100 to 200 px apart gives range 1 around the saved
						// centre, i.e. -0.5..0.5, then shifted by the first finger's movement.
						yScale = Math.abs((secondTouchDownY - touchDownY) / (secondTouchY - firstTouchY));
						double range = (savedMaxValue-savedMinValue)*yScale;
						// A zero or negative result keeps the saved range.
						if(range<=0) range = (savedMaxValue-savedMinValue);
						// seek scale scroll value
						double delta = (firstTouchY-touchDownY) / rect.height() * range;
						maxValue = savedMinValue+ Math.abs(savedMaxValue-savedMinValue)/2 + delta + range/2;
						minValue = maxValue - range;
						res = true;
					}
				}

				if(touch.action==TouchEvent.TouchAction.TOUCH_UP) {
					firstPointerId = 0;
					secondPointerId = 0;
				}
			}
		}
		return res;
	}

	// keep window time site in order
	void updateWindowEnd() {
		// While following, the window's right edge is always now, and the start always trails it
		// by timeSpan.
		if(followCurrentTime) windowEnd = now(); //  live data: timeline follows current time
		windowStart = windowEnd - timeSpan;
	}

	@Override
	public void draw(Canvas canvas) {
		updateWindowEnd();

		ListWidget element = (ListWidget) this.element;
		// With nothing selected, addValue and setTime drop values and no new live span is started.
		if(element.device.shouldStop()||element.device.getState() == Device.DeviceState.WAIT_RECONNECT) {
			// stop history: release selection
			if(history!=null) history.clearSelection();
		}

		CanvasPainter painter = new CanvasPainter(canvas);
		RectD rect = getBounds();

		float button_h = metrics.cellHeight;
		float button_w = metrics.cellWidth;


		double min_size = Math.min(metrics.height, metrics.width);

		double text_size = min_size * 0.05;
		painter.setTextSize(text_size);
		double label_marker_size = text_size*2.5; // offset of label text behind its color marker
		double text_four = text_size / 4;
		double text_half = text_size / 2;

		double text_size_log = Math.log10(maxValue-minValue);
		double digits_before_dot = Math.log10(Math.max(Math.abs(maxValue),Math.abs(minValue)));

		double min_label_width = 0;

		// label format
		DecimalFormat format;
		// For example, range 500 gives format "0", range 50 gives "0.0" and range 0.5 gives
		// "0.000". A largest magnitude of 500 makes the sample text "-000".
		String pattern = "-0"; // sample text to measure label width, reserves 1 position for '-' sign
		if(digits_before_dot>0) for(int i=1;i<=digits_before_dot;i++) { pattern+="0"; } // reserve for digits before dot
		String format_pattern;
		if(text_size_log>2) format_pattern = "0";
		else {// draw part after dot
			pattern+=".";
			format_pattern = "0.";
			for(int i=2;i>text_size_log;i--) {
				format_pattern+="0";
				pattern+="0";
			}
		}
		format = new DecimalFormat(format_pattern);
		min_label_width = painter.measureText(pattern);
		double label_width = min_label_width;

		if(element.step==1) { // calculate label width in order to display value labels
			for(int i=0;i<channelCount;i++) {
				double value = valueSources.get(i).asDouble();
				// Each value is measured as negative, so the width always allows for a minus sign.
				if(value>0) value=-value;
				double label_w = painter.measureText(format.format(value));
				if(label_w>label_width) label_width = label_w;
			}
			label_width = text_size*0.5 + label_width;
		}
		else label_width = text_four;

		ArgbColor line_color = ArgbColor.fromIndex(element.secondColorIndex);
		ArgbColor scale_color = line_color.blend(0.3);
		ArgbColor text_color =  line_color.blend(0.5);

		painter.setColor(line_color);
		painter.fillRect(rect);
		double graph_vscroll = 0;

		// display corresponding labels for each data trace
		if(element.hasLabels==1) {
			double button_w2 =  rect.width();
			int row_number = 0;
			int columns = 0;
			// calculate column width
			double column_w = 0;
			for(int i = 0;i<channelCount; i++) {
				double label_w = painter.measureText(element.labels[i]) + label_marker_size;
				if(label_w>column_w) column_w = label_w;
			}

			// The number of legend columns is the width over the widest label, clamped to
			// 1..channelCount.
			columns = (int) (button_w2 / column_w);
			if (columns <= 1) columns = 1;
			if (columns > channelCount) columns = channelCount;

			painter.setTextAlign(CanvasPainter.TextAlign.LEFT);
			int column_number = 0;
			for (int i = 0; i < channelCount; i++) {
				painter.setColor(channelColors[i]);
				double x = column_number * button_w2 / columns;
				double row_y = row_number * text_size;
				// color marker
				painter.fillRect(RectD.ofSize(rect.left + x + text_size,
						rect.top + row_y + text_size*0.6,
						text_size, text_four));
				// text
				painter.drawText(element.labels[i], x + rect.left + label_marker_size, row_y + rect.top + 0.7*text_size);
				if(++column_number==columns&&i<channelCount-1) {
					column_number=0;
					row_number++;
				}
			}
			graph_vscroll = text_half + ((row_number+1)*text_size + text_size*0.1);
		}
		else graph_vscroll = text_half;

		// calculate graph area
		RectD graph_rect = rect.offset(text_four,graph_vscroll,-label_width, -text_size*1.5);
		graph_rect.normalize();
		int graph_width_pixels = (int) graph_rect.width();
		double graph_time_stamp = graph_rect.right;

		if(graph_width_pixels<=0) return; // nowhere to draw

		painter.setColor(scale_color);
		painter.setStrokeWidth(1);

		if(history==null) return; // history is over
		if(timeSpan<=0) return;		// defective dimension

		double value_scale_factor = graph_rect.height() / (maxValue-minValue);
		double vertical_zero_position = graph_rect.bottom + minValue*value_scale_factor;

		// determine vertical scale grid interval
		double grid_steps = Math.floor(graph_rect.height()/text_size/2);
		// This gives about one horizontal grid line per two text heights.
		if(grid_steps<2) grid_steps = 2;
		if(grid_steps>9) grid_steps = 9;
		// determine horizontal scale grid interval
		double grid_times = Math.floor(graph_rect.width()/(text_size*5));
		if(grid_times<=0) grid_times=1;
		double length = timeSpan;
		length /= grid_times;
		long grid_time = (long) length;
		// determine corresponding time scale step
		for(int i=0;i<periodSteps.length;i++) { // find
			// The time grid is rounded up to the next period step, e.g. 60 s over 4 slots is 15 s,
			// rounded to 30 s. Beyond a year it stays unrounded.
			if(grid_time<=periodSteps[i]) {
				grid_time = periodSteps[i]; break;
			}
		}

		// align scale increment
		double grid_step;
		// The step starts at the power of ten below the range, grows by 5 while there are too many
		// lines, then halves while half the step still gives too few. Range 2 with grid_steps 5
		// goes from 1 to 0.5, giving lines at -1, -0.5, 0, 0.5 and 1.
		for(grid_step = Math.pow(10, Math.floor(Math.log10(maxValue-minValue))); (maxValue-minValue)/grid_step > grid_steps; grid_step *= 5) {
		}
		for(;(maxValue-minValue)/(grid_step/2) < grid_steps;) {
			grid_step /= 2;
		}

		// grid drawing
		String time_pattern[] = {
				"HH:mm:ss",
				"HH:mm"
		};

		DateFormat time_format;
		if(grid_time<60*1000) time_format = new SimpleDateFormat(time_pattern[0]);
		else if(grid_time<24*60*60*1000) time_format = new SimpleDateFormat(time_pattern[1]);
		else time_format =  DateFormat.getDateInstance();

		painter.setTextAlign(CanvasPainter.TextAlign.CENTER);
		painter.setColor(text_color); // same color as for scale labels

		double bottom_line = rect.bottom-text_size*0.6;

		// Grid times are multiples of grid_time since the epoch, so with a time zone offset that
		// is no multiple of grid_time the labels are not round local times. The walk starts one
		// step past windowEnd, and only times inside the window are drawn.
		long time = windowEnd - windowEnd % grid_time + grid_time;

		for(;time>=windowStart;) {
			if(time <= windowEnd) { // time in window range
				// draw corresponding grid line
				double x = graph_rect.right - ((double)(windowEnd-time)/(windowEnd-windowStart))*graph_rect.width();
				painter.drawLine(x, graph_rect.top, x, graph_rect.bottom);
				// draw corresponding marker
				String label = time_format.format(time);
				double w = painter.measureText(label);
				double l = (w + text_size/8)/2;
				double x2 = x + l;
				double x1 = x - l;
				// A label is drawn only when it lies wholly inside the widget.
				if(x1>=rect.left&&x2<=rect.right) painter.drawText(label, Math.floor(x), bottom_line);
			}
			time -= grid_time;
		}

		canvas.save();
		painter.clipRect(graph_rect);

		painter.setTextAlign(CanvasPainter.TextAlign.RIGHT);

		double scale_value_left = graph_rect.left + text_four + min_label_width;
		double scale_mark_w = text_size/8;
		// The walk starts below minValue, so the first mark at or above it is not skipped.
		for(
				double mark_value = Math.floor(minValue/grid_step)*grid_step - grid_step;
				mark_value<=maxValue;
				mark_value+=grid_step
		) {
			if(mark_value>=minValue) {

				// draw corresponding grid line
				double scale_line_position = vertical_zero_position - mark_value * value_scale_factor;
				painter.setColor(scale_color);
				painter.drawLine(graph_rect.left, scale_line_position,graph_rect.right, scale_line_position);
				// draw corresponding marker
				String label = format.format(mark_value);

				// fill label background
				painter.setColor(line_color);
				painter.fillRect(
						RectD.ofCorners(scale_value_left - scale_mark_w*2 - painter.measureText(label),
								scale_line_position - text_half,
								scale_value_left,
								scale_line_position + text_half
						)
				);
				painter.setColor(text_color);
				painter.drawText(label, scale_value_left, scale_line_position);
			}
		}

		// adjust time per column
		long need_step = timeSpan / graph_width_pixels;
		// The column time is in ms per pixel, e.g. 60000 ms over 600 px gives 100.
		if(need_step!=timePerColumn) {
			timePerColumn = need_step;
			if(baseTimePerColumn==0) baseTimePerColumn = timePerColumn;
			double delta = Math.abs((double)(timePerColumn-baseTimePerColumn));
			// A change above 10 % of the base, e.g. from 100 to 111, schedules a full reload after
			// 1500 ms. Each new change restarts the delay, so a pinch reloads only once it
			// settles. Smaller changes keep the old buckets, which draw merges into columns by
			// time.
			if(delta/(double)baseTimePerColumn>0.1) {
				// time step changed significantly: reload buckets after a delay
				delayHandler.removeCallbacks(delayedRefreshTask);
				delayHandler.postDelayed(delayedRefreshTask, 1500);
			}
		}

		// buckets
		history.setTime(windowEnd);

		painter.setStrokeWidth(metrics.density);
		// draw graph with data loaded from database or live values
		HistoryIterator iterator = new HistoryIterator();
		if(iterator.currentBucket!=null) { // iterator over buckets
			long time_to = windowEnd;
			long time_from = time_to - time_to % timePerColumn;
			MinMax channel_columns[] = new MinMax[channelCount];
			boolean initialized[] = new boolean[channelCount]; // initialization flags for all columns
			for(int i=0;i<channelCount;i++) channel_columns[i] = new MinMax(0);

			double min_value = 0; // minimal value on screen
			double max_value = 0; // maximal value on screen
			boolean init = false; // value range initialized

			// Column i is drawn at the right edge minus i and takes every bucket with time in
			// [time_from, time_to]. time_to starts at windowEnd and time_from at its column
			// boundary.
			for (int i = 0; i < graph_width_pixels; i++) {
				// skip buckets newer than the column
				for(;iterator.currentBucket!=null;) {
					if(iterator.currentBucket.time > time_to) {
						iterator.advance();
					}
					else break;
				}
				// transform buckets into columns
				if(iterator.currentBucket!=null) {
					// channel_columns are reused for every column, so these flags decide whether a
					// channel has data in the current column.
					for(int c=0;c<channelCount;c++) { initialized[c] = false; } // reset initialization flags
					// put buckets into columns
					for(;iterator.currentBucket.time >= time_from;) {
						for (int j = channelCount-1; j >=0; j--) {
							MinMax channel_point = iterator.bucketValues[j];
							if (channel_point != null) {
								if (initialized[j]) channel_columns[j].extendRange(channel_point.min,channel_point.max);
								else {
									channel_columns[j].setRange(channel_point.min, channel_point.max);
									initialized[j] = true;
								}
							}
						}
						iterator.advance();
						if(iterator.currentBucket==null) break; // end of history
					}
					// plot column
					for(int j=0;j<channelCount;j++) {
						if(initialized[j]) {
							double min_value_point = channel_columns[j].min;
							double max_value_point = channel_columns[j].max;

							painter.setColor(channelColors[j]);
							double k = graph_time_stamp - i;

							double top = vertical_zero_position - min_value_point * value_scale_factor;
							double bottom = vertical_zero_position - max_value_point * value_scale_factor;
							// Columns wholly outside the graph are skipped; the others are clamped
							// to its edges.
							if(top <= graph_rect.bottom && bottom >= graph_rect.top) {
								if(top > graph_rect.bottom) top = graph_rect.bottom;
								if(top < graph_rect.top) top = graph_rect.top;

								if(bottom > graph_rect.bottom ) bottom = graph_rect.bottom;
								if(bottom < graph_rect.top) bottom = graph_rect.top;
								// draw point or line
								if(top==bottom) { // very small range
									painter.drawPoint(k,top);
								}
								else {
									if(bottom-top<1) {
										painter.drawPoint(k, top); // top pixel
										painter.drawPoint(k, bottom); // bottom pixel
									}
									else {
										painter.drawLine(k, top, k, bottom);  // line along corresponding column
									}
								}
							}

							// detect range limits for autoscale
							if(autoScale) {
								if (init) {
									if (max_value < min_value_point) max_value = min_value_point;
									if (min_value > max_value_point) min_value = max_value_point;
								} else {
									init = true;
									max_value = min_value_point;
									min_value = max_value_point;
								}
							}
						}
					}
				}
				if(iterator.currentBucket == null) break; // history is over
				// move to the previous column
				time_to = time_from-1;
				time_from = time_to - time_to % timePerColumn;
			}

			// draw channels current values
			if(element.step==1) { // put value labels at right side
				canvas.restore(); // value labels lie outside the graph area
				canvas.save();
				for (int i = channelCount-1; i >= 0;i--) {
					double value = valueSources.get(i).asDouble();
					double y = vertical_zero_position - value * value_scale_factor;
					if(y < graph_rect.top) y = graph_rect.top;
					if(y > graph_rect.bottom) y = graph_rect.bottom;
					String label = format.format(value);
					painter.setColor(channelColors[i]);
					painter.setTextAlign(CanvasPainter.TextAlign.RIGHT);
					painter.drawText(label, rect.right-text_size*0.25, y);
				}
			}

			// adjustments for autoscale
			if(autoScale) {
				// With no data the range is -1..1, and a flat trace gets ±0.5. Otherwise 2 % is
				// added on each side, e.g. 10..20 becomes 9.8..20.2. refresh is requested only on
				// change, so the scale settles after one extra redraw.
				if(!init) { min_value = -1; max_value = 1; }
				else {
					double edge;
					if(max_value != min_value) {
						edge = (max_value-min_value)*0.02; // 2% margin up and down
					}
					else {
						edge = 0.5;
					}
					max_value += edge;
					min_value -= edge;
				}
				if(maxValue != max_value || minValue != min_value) {
					maxValue = max_value;
					minValue = min_value;
					refresh();
				}
			}
		}
		// The graph redraws once per column time, so while following it scrolls about one pixel
		// each time. The early returns above skip this post.
		handler.postDelayed(refreshTask,timePerColumn);
		canvas.restore();
	}
}
