/*
 * Routes main-thread messages by their what code. 8002 reacts to probe connect or disconnect, 8003
 * switches between live imaging and freeze, 8006 stores an incoming frame and its spectral rows,
 * 8007 refreshes the device label and exam presets, and 8008 saves a snapshot on a remote save
 * command. The cases that touch the UI reach the activity by casting this handler to
 * MainActivity.FrameUpdateHandler, so it must be that subclass. The cases share state through the
 * DeviceManager, PresetManager and ProbeConfig singletons and the static fields of ScanState,
 * AppConfig, BaseView and MainActivity.
 */
package app.device;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.AppState;
import com.mimero.pvus_android.Image3DSwitchView;
import com.mimero.pvus_android.MainActivity;
import com.mimero.pvus_android.view.BaseView;
import com.mimero.pvus_android.view.MultiViewHost;

import app.zalretec.draw.AnchorMeasure;
import app.curl.CurlPixelSource;
import app.curl.PageHistory;
import app.curl.PageRecord;
import app.frame.AppConfig;
import app.frame.FrameContext;
import app.frame.ScanState;
import app.probe.ProbeConfig;
import app.probe.ProbeWorker;
import app.ui.ScreenUtil;
import app.viewer.ColorViewer;
import app.viewer.NullViewer;
import app.viewer.PwExViewer;
import app.viewer.PwViewer;
import app.viewer.UltrasoundViewer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import preset.PresetManager;

public class MainMessageHandler extends Handler {

	@Override // android.os.Handler
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		int messageCode = msg.what;
		// Stays true throughout; it only feeds the hasItems assignment further down.
		boolean channelState = true;
		switch (messageCode) {
			case 8001: {
				// Only casts the payload; a non-DeviceSettings object throws ClassCastException.
				DeviceSettings device = (DeviceSettings)msg.obj;
				break;
			}
			case 8002: {
				// arg1 above zero means connected; zero or negative is handled as a disconnect.
				boolean flag = msg.arg1 > 0;
				MainActivity activity = ((MainActivity.FrameUpdateHandler)this).mainActivity;
				activity.connected = flag;
				// Disconnecting also unfreezes the scan and puts the app back in mode 1.
				if (!flag) {
					ScanState.frozen = false;
					MainActivity.currentMode = 1;
				}
				ProbeConfig probeConfig = ProbeConfig.instance;
				// Rebuilt once here for both outcomes, and again below only if the regrouping
				// changes blockCount.
				probeConfig.rebuild();
				ScanState.needleEnabled = false;
				// The needle controls are hidden on both connect and disconnect.
				activity.needleLayout.setVisibility(View.INVISIBLE);
				activity.needleEnableLayout.setAlpha(0.5f);
				activity.needleEnableLayout.setVisibility(View.GONE);
				if (flag) {
					BaseView.attachView(MainActivity.imageArea, NullViewer.getInstance(activity));
					DeviceManager deviceManager = DeviceManager.getInstance(null);
					DeviceSettings device = deviceManager.currentDevice;
					deviceManager = DeviceManager.getInstance(null);
					String examinationKey;
					ArrayList examinationList;
					// SL-2C models use groupSize 16 with 8 groups, others 8 with 4. blockCount
					// becomes sampleIndex rounded down to a multiple of groupSize, e.g.
					// sampleIndex 40 gives 32 for SL-2C and 40 otherwise.
					if (device.getModel().startsWith("SL-2C")) {
						// Changes the three fields under the ProbeConfig lock, so code that also
						// locks it sees them change as one step.
						synchronized (probeConfig) {
							int count = probeConfig.blockCount;
							probeConfig.groupSize = 16;
							probeConfig.groupCount = 8;
							int groupCount = probeConfig.sampleIndex / 16 * 16;
							probeConfig.blockCount = groupCount;
							if (count != groupCount)
								probeConfig.rebuild();
						}
						activity.wifiLabel.setText(device.rawSpec);
						examinationKey = PresetManager.getInstance(null).getPresetName(device.getModel());
						examinationList = PresetManager.getInstance(null).listPresets(device.getModel());
					} else {
						synchronized (probeConfig) {
							int count = probeConfig.blockCount;
							probeConfig.groupSize = 8;
							probeConfig.groupCount = 4;
							int groupCount = probeConfig.sampleIndex / 8 * 8;
							probeConfig.blockCount = groupCount;
							if (count != groupCount)
								probeConfig.rebuild();
						}
						activity.wifiLabel.setText(device.rawSpec);
						examinationKey = PresetManager.getInstance(null).getPresetName(device.getModel());
						examinationList = PresetManager.getInstance(null).listPresets(device.getModel());
					}
					// The exam button is shown only when both the preset list and the preset name
					// exist; if either is missing, it is hidden and disabled.
					if (examinationList == null) {
						activity.examButton.setEnabled(false);
						activity.examButton.setVisibility(View.INVISIBLE);
					} else if (examinationKey != null) {
						activity.examinations.clear();
						activity.examinations.addAll(examinationList);
						activity.examAdapter.notifyDataSetChanged();
						activity.examButton.setVisibility(View.VISIBLE);
						activity.examButton.setEnabled(true);
						ScreenUtil.configure(activity);
						// Looks up a string resource named after the preset key; getIdentifier
						// returns 0 for an unknown name, and getString then throws
						// Resources.NotFoundException.
						int resourceId = activity.getResources().getIdentifier(examinationKey, "string", activity.getPackageName());
						String buttonText = activity.getResources().getString(resourceId);
						activity.examButton.setText(buttonText);
						activity.applyPreset(examinationKey);
					} else {
						activity.examButton.setEnabled(false);
						activity.examButton.setVisibility(View.INVISIBLE);
					}
					// Only WcpProfile devices draw with the Y axis flipped; the static flag is
					// reset for every other device.
					if (device instanceof WcpProfile) {
						BaseView.flipY = true;
					} else {
						BaseView.flipY = false;
					}
					// Devices with a date stamp or legacy mode get the mode switch view instead of
					// bModeButton.
					if (device.hasDateStamp() || device.usesLegacyMode()) {
						activity.modeSwitchView.setVisibility(View.VISIBLE);
						activity.bModeButton.setVisibility(View.GONE);
					} else {
						activity.modeSwitchView.setVisibility(View.GONE);
						activity.bModeButton.setVisibility(View.VISIBLE);
					}
					String model = device.getModel();
					if (model.contains("_PA")) {
						model.substring(0, model.indexOf("_PA"));
					}
				} else {
					// Disconnect path: clears live state, the label, the exam list and button, and
					// returns the display view to mode 0.
					activity.live = false;
					activity.wifiLabel.setText("");
					BaseView displayView = activity.displayView;
					if (displayView != null) {
						displayView.setMode(0);
					}
					activity.examinations.clear();
					activity.examAdapter.notifyDataSetChanged();
					activity.examButton.setEnabled(false);
					activity.examButton.setVisibility(View.INVISIBLE);
					activity.pwModeButton0.setImageResource(R.drawable.d_image);
					activity.pwModeButton1.setImageResource(R.drawable.d_image);
					Image3DSwitchView switchView = activity.modeSwitchView;
					int position = switchView.position;
					// Positions 1 and 4 scroll back, 2 and 5 scroll forward, and any other
					// position is left as is.
					if (position == 1 || position == 4) {
						switchView.scrollBack();
					} else if (position == 2 || position == 5) {
						switchView.scrollForward();
					}
					// inPreview is cleared before applyConfig runs with the AppState instance.
					AppConfig.inPreview = false;
					AppConfig.applyConfig(AppState.getInstance());
					activity.gainBottomLayout.setVisibility(View.GONE);
				}
				// Runs after both the connect and the disconnect path.
				activity.updateButtons();
				break;
			}
			case 8003: {
				// A positive arg1 starts live imaging, otherwise the image is frozen; live ends up
				// equal to this flag.
				boolean flag2 = msg.arg1 > 0;
				MainActivity activity2 = ((MainActivity.FrameUpdateHandler)this).mainActivity;
				// When busy and asked to go live, the only action is stopping a ready session; the
				// UI and live flag are left untouched.
				if (activity2.busy && flag2) {
					DeviceManager deviceManager2 = DeviceManager.getInstance(null);
					ProfileBase device3 = deviceManager2.session;
					if (device3.isReady()) {
						device3.stop();
					}
				} else {
					if (flag2) {
						activity2.items.clear();
						// 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, keeping the
						// display awake while live; the idle watch is switched off alongside it.
						activity2.getWindow().addFlags(128);
						activity2.setIdleWatch(false);
						activity2.colorRecord = null;
						activity2.powerRecord = null;
						activity2.zoomAdjustIcon.setVisibility(View.VISIBLE);
						activity2.gainTouchLayout.setVisibility(View.VISIBLE);
						BaseView.current.setMode(1);
						activity2.items.clear();
						// Colour viewers also drop their page history frames, and ultrasound or
						// PwEx viewers get ProbeConfig rebuilt.
						if (BaseView.current instanceof ColorViewer) {
							PageHistory.instance.frames.clear();
						}
						BaseView currentView = BaseView.current;
						if (currentView instanceof UltrasoundViewer || currentView instanceof PwExViewer) {
							ProbeConfig.instance.rebuild();
						}
						DeviceSettings device2 = DeviceManager.getInstance(null).currentDevice;
						// Legacy devices in session mode 7 with echoStep 8 and the VesselFlow
						// preset turn flow off. They take their priority level from the preset's
						// bd_PRF value when a PwExViewer is current, either directly or as a
						// MultiViewHost's active child.
						if (device2.usesLegacyMode()) {
							DeviceManager deviceManager3 = DeviceManager.getInstance(null);
							BaseDevice session = (BaseDevice)deviceManager3.session;
							if (session != null && session.getMode() == 7) {
								DeviceManager deviceManager4 = DeviceManager.getInstance(null);
								BaseProfile profile = (BaseProfile)deviceManager4.currentDevice;
								if (profile.profileSettings.echoStep == 8) {
									String key = PresetManager.getInstance(null).getPresetName(device2.getModel());
									if ("VesselFlow".equals(key)) {
										BaseView view = BaseView.current;
										if (view instanceof PwExViewer) {
											PresetManager.getInstance(null).flowEnabled = false;
											JSONObject json = PresetManager.getInstance(null).getPresetConfig(device2.getModel(), key);
											// A missing bd_PRF key falls back to level 3; only
											// JSONException is caught, so a NumberFormatException
											// from a non-numeric value propagates.
											try {
												String prf = json.getString("bd_PRF");
												int priority = Integer.parseInt(prf);
												session.setPriorityLevel(priority);
											} catch (JSONException e) {
												e.printStackTrace();
												session.setPriorityLevel(3);
											}
										} else if (view instanceof MultiViewHost) {
											BaseView childView = ((MultiViewHost)view).activeViewer;
											if (childView instanceof PwExViewer) {
												PresetManager.getInstance(null).flowEnabled = false;
												JSONObject json2 = PresetManager.getInstance(null).getPresetConfig(device2.getModel(), key);
												try {
													String prf = json2.getString("bd_PRF");
													int priority = Integer.parseInt(prf);
													session.setPriorityLevel(priority);
												} catch (JSONException e) {
													e.printStackTrace();
													session.setPriorityLevel(3);
												}
											}
										}
									}
								}
							}
							// In app mode 6 the session is put in mode 5, and any pending
							// DelayedAction is cancelled and replaced, so at most one started
							// action stays uncancelled.
							int mode = MainActivity.currentMode;

							if (mode == 6) {
								session.setMode(5);
								MainActivity.DelayedAction previousAction = activity2.delayedAction;
								if (previousAction != null) {
									previousAction.cancelled = true;
									activity2.delayedAction = null;
								}
								MainActivity.DelayedAction action = new MainActivity.DelayedAction();
								activity2.delayedAction = action;
								action.start();
							}
						}
					} else {
						// Freeze path: turns the idle watch back on and, for a special view, sends
						// an AnchorMeasure event under the conditions below.
						activity2.setIdleWatch(true);
						DeviceSettings device = DeviceManager.getInstance(null).currentDevice;
						PresetManager.getInstance(null).getPresetName(device.getModel());
						DeviceManager deviceManager = DeviceManager.getInstance(null);
						ProfileBase session = deviceManager.session;
						if (device.usesLegacyMode()) {
							BaseProfile profile = (BaseProfile)device;
							if (session.getMode() == 7) {
								PresetManager catalog = PresetManager.getInstance(null);
								if (catalog.flowEnabled) {
									// Either echoStep 8 or a spec starting with "UL-1E "
									// qualifies, but only when flow is enabled and the session is
									// in mode 7.
									if (profile.profileSettings.echoStep == 8
										|| device.rawSpec.startsWith("UL-1E ")) {
										AnchorMeasure anchorMeasure = new AnchorMeasure();
										if (BaseView.current.isSpecialView()) {
											BaseView view = BaseView.current;
											if (view instanceof UltrasoundViewer) {
												activity2.displayView.handleEvent(anchorMeasure);
											} else if (view instanceof PwExViewer) {
												activity2.displayView.handleEvent(anchorMeasure);
											} else if (view instanceof PwViewer) {
												activity2.displayView.handleEvent(anchorMeasure);
											} else if (view instanceof MultiViewHost) {
												// For a composite host, the event goes to its active
												// child viewer rather than to the host itself.
												MultiViewHost compositeView = (MultiViewHost)activity2.displayView;
												BaseView childView = compositeView.activeViewer;
												childView.handleEvent(anchorMeasure);
											}
										}
									}
								}
							}
						}
						activity2.zoomAdjustIcon.setVisibility(View.INVISIBLE);
						activity2.gainTouchLayout.setVisibility(View.INVISIBLE);
						BaseView.current.setMode(0);
					}
					// Copies the frame count and current index into AppState on both the live and
					// the freeze path.
					AppState.getInstance().imageCount = activity2.items.size();
					AppState.getInstance().index = activity2.currentIndex;
					if (!ScanState.isInverted() && !ScanState.getProbeModel().startsWith("KX-1CTB")) {
						ScanState.getProbeModel().startsWith("UX-1CTB ");
					}
					AppConfig config = AppConfig.instance;
					// throw null raises a NullPointerException, so a disabled scan ends handling
					// here before any AppConfig update.
					if(ScanState.disabled) {
						throw null;
					}
					DeviceManager manager = DeviceManager.getInstance(null);
					DeviceSettings currentDevice = manager.currentDevice;
					boolean monochrome;
					// With no current device, monochrome is false and no flush happens.
					if (currentDevice != null) {
						monochrome = currentDevice.isMonochrome();
					} else {
						monochrome = false;
					}
					if (monochrome) {
						DeviceManager parserManager = DeviceManager.getInstance(null);
						BaseDevice parser = (BaseDevice)parserManager.session;
						if (parser != null) {
							parser.flush();
						}
					}
					// hasItems is true only when at least one item is held.
					AppConfig.hasItems = activity2.items.size() <= 0 ? false : channelState;
					// Going live applies the current view to AppConfig; freezing applies the
					// AppState instance instead.
					AppConfig.inPreview = flag2;
					if (flag2) {
						AppConfig.applyView(BaseView.current);
					} else {
						AppConfig.applyConfig(AppState.getInstance());
					}
					// Auto-save on freeze needs the previous state to be live, more than 5000 ms
					// since lastUpdateTime, and over 10 frames. For example, 12 frames 6 s later
					// qualifies, while exactly 10 frames does not.
					if (activity2.live && !flag2 && System.currentTimeMillis() - activity2.lastUpdateTime > 5000L
							&& activity2.items.size() > 10) {
						if (ScanState.saveImageOnFreeze) {
							MainActivity.saveSnapshot(activity2);
						}
						// Video recording only starts when not busy; it greys out and disables all
						// eight tool buttons and stops clicks on the tools view.
						if (!activity2.busy && ScanState.saveVideoOnFreeze) {
							MainActivity.startRecording(activity2);
							AppState.thirdToolButton.setAlpha(0.5f);
							AppState.thirdToolButton.setEnabled(false);
							AppState.fourthToolButton.setAlpha(0.5f);
							AppState.fourthToolButton.setEnabled(false);
							AppState.seventhToolButton.setAlpha(0.5f);
							AppState.seventhToolButton.setEnabled(false);
							AppState.firstToolButton.setAlpha(0.5f);
							AppState.firstToolButton.setEnabled(false);
							AppState.secondToolButton.setAlpha(0.5f);
							AppState.secondToolButton.setEnabled(false);
							AppState.fifthToolButton.setAlpha(0.5f);
							AppState.fifthToolButton.setEnabled(false);
							AppState.sixthToolButton.setAlpha(0.5f);
							AppState.sixthToolButton.setEnabled(false);
							AppState.eighthToolButton.setAlpha(0.5f);
							AppState.eighthToolButton.setEnabled(false);
							AppState.toolsView.setClickable(false);
						}
						// Updated whether or not either save option is on, so the 5000 ms gap
						// restarts on every qualifying freeze.
						activity2.lastUpdateTime = System.currentTimeMillis();
					}
					// Set only after the auto-save check, which relies on live still holding the
					// previous state.
					activity2.live = flag2;
					activity2.updateButtons();
				}
				break;
			}
			case 8005: {
				String text = (String)msg.obj;
				break;
			}
			case 8006: {
				// Each payload becomes one stored frame, appended as the newest item.
				PageRecord pageRecord = (PageRecord)msg.obj;
				MainActivity.FrameUpdateHandler handler = (MainActivity.FrameUpdateHandler)this;
				DeviceManager deviceManager = DeviceManager.getInstance(null);
				DeviceSettings device = deviceManager.currentDevice;
				// For KW-1C and SW-1C sessions that are pending in state 3, the session is reset
				// and the frame is dropped before being stored.
				boolean boolKW = device.rawSpec.startsWith("KW-1C ");
				if (boolKW || device.rawSpec.startsWith("SW-1C ")) {
					DeviceManager parserManager = DeviceManager.getInstance(null);
					BaseDevice devProfile = (BaseDevice)parserManager.session;
					if (devProfile.isPending()) {
						int state = devProfile.getState();
						if(state == 3) {
							devProfile.reset();
							break;
						}
					}
				}
				handler.mainActivity.live = true;
				FrameContext frame = new FrameContext(pageRecord);
				handler.mainActivity.items.add(frame);
				// Caps the list at MainActivity.defaultCode entries by dropping the oldest; only
				// one entry is removed per call.
				if (handler.mainActivity.items.size() > MainActivity.defaultCode) {
					handler.mainActivity.items.remove(0);
				}
				MainActivity activity = handler.mainActivity;
				// Points at the frame just added.
				activity.currentIndex = activity.items.size() - 1;
				if (pageRecord.attributes.containsKey("pw_data")) {
					CurlPixelSource pixelSource = (CurlPixelSource)pageRecord.attributes.get("pw_data");
					ProbeConfig probeConfig = ProbeConfig.instance;
					int sampleCount = pixelSource.count;
					int previousBlockCount = probeConfig.blockCount;
					probeConfig.sampleIndex = sampleCount;
					// Integer division comes first: 100 samples with groupSize 8 and groupCount 4
					// give 100 / 8 = 12, then 12 * 4 = 48 blocks.
					int blockCount = sampleCount / probeConfig.groupSize * probeConfig.groupCount;
					probeConfig.blockCount = blockCount;
					// A changed block count triggers a rebuild and a ProbeWorker and sets
					// rebuilding, which the row copy below checks.
					if (previousBlockCount != blockCount) {
						probeConfig.rebuilding = true;
						probeConfig.rebuild();
						new ProbeWorker(probeConfig).start();
					}
					byte[] spector = pixelSource.backPixels;
					if (!probeConfig.rebuilding) {
						// Rows are 128 bytes, four per 512-byte group, so bytes past the last full
						// 512 are ignored; e.g. 1300 bytes give 2 groups, 8 rows and 1024 bytes
						// read.
						int rowGroups = spector.length / 512;
						boolean prefilled = false;
						for (int row = 0; row < rowGroups * 4; row++) {
							// rows holding 120 or more 0xFF bytes are skipped
							int column = 0;
							int filledCount = 0;
							boolean valid;
							// Counting stops as soon as 120 bytes equal -1, which is 0xFF as a
							// signed byte; reaching column 128 first marks the row usable.
							while (true) {
								if (column >= 128) {
									valid = true;
									break;
								}
								if (spector[row * 128 + column] == -1 && ++filledCount >= 120) {
									valid = false;
									break;
								}
								column++;
							}
							if (valid) {
								byte[] block = new byte[128];
								int offset;
								// Each copy is added under the blocks lock, and the oldest block
								// is removed whenever the size exceeds blockCount.
								synchronized (probeConfig.blocks) {
									offset = row * 128;
									System.arraycopy(spector, offset, block, 0, 128);
									probeConfig.blocks.add(block);
									if (probeConfig.blocks.size() > probeConfig.blockCount) {
										probeConfig.blocks.remove(0);
									}
								}
								if (!prefilled) {
									// the first usable row is added four more times
									ArrayList blocks = probeConfig.blocks;
									synchronized (blocks) {
										// Together with the add above, the first usable row is
										// stored five times in a row.
										for (int copy = 0; copy < 4; copy++) {
											byte[] repeated = new byte[128];
											System.arraycopy(spector, offset, repeated, 0, 128);
											probeConfig.blocks.add(repeated);
											if (probeConfig.blocks.size() > probeConfig.blockCount) {
												probeConfig.blocks.remove(0);
											}
										}
										prefilled = true;
									}
								}
							}
						}
					}
					// A fresh buffer of blockCount rows is filled oldest block first; rows beyond
					// the held blocks stay zero.
					probeConfig.buffer = new byte[probeConfig.blockCount * 128];
					synchronized (probeConfig.blocks) {
						for (int i = 0; i < probeConfig.blocks.size(); i++) {
							byte[] src = (byte[]) probeConfig.blocks.get(i);
							System.arraycopy(src, 0, probeConfig.buffer, i * 128, 128);
						}
					}
					// The frame keeps its own buffer, since a new array is allocated for every
					// frame.
					frame.data = probeConfig.buffer;
				}
				MainActivity targetActivity = handler.mainActivity;
				int itemsSize = targetActivity.items.size();
				// Shows the newest frame, passing the list size and the last index.
				MainActivity.showItem(targetActivity, itemsSize, handler.mainActivity.items.size() - 1, true);
				BaseView.current.setMode(1);
				break;
			}
			case 8007: {
				MainActivity.FrameUpdateHandler handler = (MainActivity.FrameUpdateHandler)this;
				DeviceManager deviceManager = DeviceManager.getInstance(null);
				DeviceSettings device = deviceManager.currentDevice;
				MainActivity activity = handler.mainActivity;
				// With no device, the label is cleared and everything else is skipped.
				if (device == null) {
					activity.wifiLabel.setText("");
					break;
				}
				String model = device.getModel();
				if (model.contains("_PA")) {
					model.substring(0, model.indexOf("_PA"));
				}
				activity.wifiLabel.setText(device.rawSpec);
				activity.updateButtons();
				// KX-1CT and UX-1C specs keep their current exam button state; other devices show
				// it only when they have both a preset list and a name.
				if (!device.rawSpec.startsWith("KX-1CT") && !device.rawSpec.startsWith("UX-1C")) {
					String examKey = PresetManager.getInstance(null).getPresetName(device.getModel());
					ArrayList examList = PresetManager.getInstance(null).listPresets(device.getModel());
					if (examList != null && examKey != null) {
						activity.examinations.clear();
						activity.examinations.addAll(examList);
						activity.examAdapter.notifyDataSetChanged();
						activity.examButton.setVisibility(View.VISIBLE);
						activity.examButton.setEnabled(true);
						int resourceId = activity.getResources().getIdentifier(examKey, "string", activity.getPackageName());
						String buttonText = activity.getResources().getString(resourceId);
						activity.examButton.setText(buttonText);
						activity.applyPreset(examKey);
						// Leaves the case so the button is not hidden again below.
						break;
					}
					activity.examButton.setEnabled(false);
					activity.examButton.setVisibility(View.INVISIBLE);
				}
				break;
			}
			case 8008: {
				String rawData = (String)msg.obj;
				MainActivity activity12 = ((MainActivity.FrameUpdateHandler)this).mainActivity;
				// Remote save works only while frozen, not waiting on a refresh, not busy, and
				// with at least 10 frames.
				if (!activity12.live && !activity12.pendingRefresh && !activity12.busy && activity12.items.size() >= 10) {
					try {
						JSONObject data = new JSONObject(rawData);
						// The payload must be JSON with SAVE_BUTTON equal to CLICKED; a missing
						// key or malformed JSON throws JSONException, which is printed and
						// otherwise ignored.
						boolean saveClicked = data.getString("SAVE_BUTTON").equals("CLICKED");
						if (saveClicked) {
							MainActivity.saveSnapshot(activity12);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			default:
				break;
		}
	}
}
