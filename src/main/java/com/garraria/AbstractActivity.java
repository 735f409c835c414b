/*
 * Keeps lifecycle flags for each instance, passes start, resume, pause, stop and destroy on to
 * registered ActivityHandler objects, and carries StateSaver values across configuration changes
 * through the retained non-configuration map. The static helpers cast a Context, or a View's
 * context, to this class and register on that instance; other contexts are ignored. Subclasses
 * that turn on a restricted stack share a static list per stack ID, which finishes the oldest
 * instances once the list grows past its maximum.
 */
package com.garraria;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AbstractActivity extends EventsUtils.BindedFragmentActivity {
  public static Activity CURRENT_ACTIVITY;
  /**
   * Keyed by getStackID(); each list holds live instances in creation order, with the oldest at
   * index 0.
   */
  static HashMap<Integer, ArrayList<AbstractActivity>>  map_stacks;
  static{
    map_stacks=new HashMap<>();
  }
  /**
   * Emptied at the end of onDestroy.
   */
  HashMap<Class, HashSet> mapViewCache=new HashMap<>();
  public HashMap<Class, HashSet> getMapViewCache() {
    return mapViewCache;
  }
  /**
   * Lifecycle callbacks run in registration order, while the back-key check walks this list from
   * the last registered handler.
   */
  ArrayList<ActivityHandler> list_handlers = new ArrayList<>();
  ArrayList<StateSaver> list_statesavers = new ArrayList<StateSaver>();
  boolean isStarted = false, isResumed = false, isDestroyed = false;
  /**
   * Null unless a previous instance retained a map. Each entry is removed once restored, so a
   * saved value is applied at most once.
   */
  HashMap<String, Object> map_savestate = null;
  public static void AddHandler(Context context,Object o){
    if(context instanceof AbstractActivity){
      AbstractActivity aa=AbstractActivity.class.cast(context);
      aa.addHandler(o);
    }
  }
  public static void RemoveHandler(Context context,Object o){
    if(context instanceof AbstractActivity){
      AbstractActivity aa=AbstractActivity.class.cast(context);
      aa.removeHandler(o);
    }
  }

  public static void AddHandler(View v){
    if(v.getContext() instanceof AbstractActivity){
      AbstractActivity aa=AbstractActivity.class.cast(v.getContext());
      aa.addHandler(v);
    }
  }
  public static void RemoveHandler(View v){
    if(v.getContext() instanceof AbstractActivity){
      AbstractActivity aa=AbstractActivity.class.cast(v.getContext());
      aa.removeHandler(v);
    }
  }
  public static void AddHandler(Context context,Integer idres){
    if(context instanceof AbstractActivity){
      AbstractActivity aa=AbstractActivity.class.cast(context);
      aa.addHandler(idres);
    }
  }

  /**
   * If the found view does not implement ActivityHandler, the ClassCastException is caught and
   * printed and nothing is added.
   */
  public void addHandler(Integer idres){
    try {
      list_handlers.add(ActivityHandler.class.cast(findViewById(idres)));
    } catch(Exception e){ e.printStackTrace(); }
  }

  @Deprecated
  public static void AddStateSaver(Context ctx, StateSaver s){
    if(ctx instanceof AbstractActivity){
      AbstractActivity aa=AbstractActivity.class.cast(ctx);
      aa.list_statesavers.add(s);
    }

  }

  /**
   * Registers the saver and applies any saved value at once. Returns true only when a value under
   * its ID was restored, and false for contexts that are not this class.
   */
  public static boolean AddStateSaverAndRestore(StateSaver s){
    if(s.getContext() instanceof AbstractActivity){
      AbstractActivity aa=AbstractActivity.class.cast(s.getContext());
      aa.list_statesavers.add(s);
      return aa.Restore(s);
    }
    return false;
  }
  public void addHandler(Object o){
    try {
      list_handlers.add(ActivityHandler.class.cast(o));
    } catch(Exception e){ e.printStackTrace(); }
  }

  public void removeHandler(Object o){
    try {
      list_handlers.remove(ActivityHandler.class.cast(o));
    } catch(Exception e){ e.printStackTrace(); }

  }
/**
 * These defaults leave stacking off; a subclass overriding them with max 3 keeps at most three
 * live instances per stack ID.
 */
protected boolean isRestrictedStack(){return false;}
  protected int getStackID(){return 0;}
  protected int getStackMax(){return 3;}
  public boolean isStarted(){
    return isStarted;
  }
  public boolean isCreated(){
    return !isDestroyed;
  }

  public boolean isResumedActivity(){
    return isResumed;
  }
  @Override
  public boolean isDestroyed() {
    return isDestroyed;
  }

  @Override
  public void handle(@NotNull Integer eventCode, Object add_params) {
  }
/**
 * Restores and then removes the entry, so a later onResume does not apply the same value again.
 */
private boolean Restore(StateSaver s) {
  if(map_savestate != null && map_savestate.containsKey(s.getSaveStateId())){
    s.restoreState(map_savestate.get(s.getSaveStateId()));
    map_savestate.remove(s.getSaveStateId());
    return true;
  }
  else return false;
}
  @Override
  protected void onStart() {
    isStarted = true;
    for(ActivityHandler handler : list_handlers)
      handler.onStart();
    super.onStart();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    EventsUtils.Bind(this);
    CURRENT_ACTIVITY=this;
    super.onCreate(savedInstanceState);
    try {
      // Yields null when nothing was retained. A failing cast is swallowed, which leaves
      // map_savestate null.
      map_savestate=(HashMap<String, Object>)getLastCustomNonConfigurationInstance();
    } catch(Exception e) {}
    try{
      if(isRestrictedStack()){
        if(!map_stacks.containsKey(getStackID())) map_stacks.put(getStackID(), new ArrayList<AbstractActivity>());
        ArrayList<AbstractActivity> stack=map_stacks.get(getStackID());
        stack.add(this);
        // With max 3, a fourth instance in the same stack makes the list size 4, so the instance
        // at index 0 is removed and finished, leaving size 3.
        while (stack.size()>getStackMax()){
          stack.remove(0).finish();
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  @Override
  protected void onDestroy() {
    isDestroyed = true;
    EventsUtils.Unbind(this);
    // Compared by identity, so only this instance clears the shared
    // reference.
    if(CURRENT_ACTIVITY == this) CURRENT_ACTIVITY = null;
    for(ActivityHandler handler : list_handlers)
      handler.onDestroy();
    // Fresh lists are assigned after the destroy callbacks have run, so no handler or saver is
    // kept past this instance.
    list_handlers = new ArrayList<>();
    list_statesavers = new ArrayList<>();
    super.onDestroy();
    try{

      if(isRestrictedStack()){
        // The list is created first if it is missing, so the remove below always has a list to
        // work on.
        if(!map_stacks.containsKey(getStackID())) map_stacks.put(getStackID(), new ArrayList<AbstractActivity>());          ArrayList<AbstractActivity> stack=map_stacks.get(getStackID());
        stack.remove(this);
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    mapViewCache.clear();
  }
/**
 * Looks only at the single top running task. Returns true when that task's top activity belongs to
 * another package, and false when the list is empty.
 */
public static boolean isApplicationBroughtToBackground() {
  ActivityManager am = (ActivityManager) AppHolder.get().getSystemService(Context.ACTIVITY_SERVICE);
  List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
  if (!tasks.isEmpty()) {
    ComponentName topActivity = tasks.get(0).topActivity;
    if (!topActivity.getPackageName().equals(AppHolder.get().getPackageName())) {
      return true;
    } else return false;
  }
  return false;
}
public static boolean HasOpenActivity(){
  return !isApplicationBroughtToBackground();
}
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if(keyCode == KeyEvent.KEYCODE_BACK) {
      // The first handler, newest first, that reports isBlockBack consumes the key. An exception
      // is logged and ends the scan, so the default handling runs.
      for(int i = list_handlers.size() - 1; i >= 0; i--)
        try {
          if(list_handlers.get(i).isBlockBack())
            return true;
        } catch(Exception e) {
          Logger.send(e);
          break;
        }
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    isResumed = false;
    for(ActivityHandler handler : list_handlers)
      handler.onPause();
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    isResumed = true;
    // Runs after super.onResume and applies values only to savers registered before this point.
    if(map_savestate != null) {
      for(StateSaver s : list_statesavers)
        if(map_savestate.containsKey(s.getSaveStateId())) {
          s.restoreState(map_savestate.get(s.getSaveStateId()));
          map_savestate.remove(s.getSaveStateId());
        }
    }
    for(ActivityHandler handler : list_handlers)
      handler.onResume();
  }
  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // Builds a new map from every registered saver. If two savers share an ID, the later one in
    // the list overwrites the earlier.
    map_savestate=new HashMap<>();
    for(StateSaver s : list_statesavers)
      map_savestate.put(s.getSaveStateId(), s.saveState());
    return map_savestate;
  }
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // A fixed key/value pair goes into the bundle before the superclass writes its own state.
    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    super.onSaveInstanceState(outState);
  }


  @Override
  protected void onStop() {
    isStarted = false;
    for(ActivityHandler handler : list_handlers)
      handler.onStop();
    super.onStop();
  }
  /**
   * The ID is the key in the retained map, so it must be unique within one activity. getContext is
   * used to find the activity to register with.
   */
  public interface StateSaver {
    String getSaveStateId();
    Object saveState();
    void restoreState(Object o);
    Context getContext();
  }

  /**
   * isBlockBack returning true stops the activity's default back-key handling.
   */
  public interface ActivityHandler {
    void onDestroy();
    void onPause();
    void onResume();
    void onStart();
    void onStop();
    boolean isBlockBack();
  }

}
