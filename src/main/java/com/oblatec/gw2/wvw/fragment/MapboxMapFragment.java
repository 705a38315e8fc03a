/*
 * Shows the current World vs World maps as a tile map with one marker per objective, styled from
 * the latest match details. Details arrive in onMatchDetailsReceived, either from the cache or
 * through the receiver. When the first map's id is not loaded, requests run in order: map info,
 * then continent info, then region info, then stored objectives. Together they build a new
 * MapView, lock it to the region and place neutral markers. Only after markers exist does the
 * loaded id change; later details update markers and the timer overlay directly. Requests share a
 * CompositeSubscription that lives from onStart to onStop.
 */
package com.oblatec.gw2.wvw.fragment;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.oblatec.gw2.wvw.R;
import com.oblatec.gw2.wvw.WvwApplication;
import com.oblatec.gw2.wvw.activity.BaseDataActivity;
import com.oblatec.gw2.wvw.api.Gw2Api;
import com.oblatec.gw2.wvw.api.model.ContinentInfo;
import com.oblatec.gw2.wvw.api.model.MapInfo;
import com.oblatec.gw2.wvw.api.model.Match;
import com.oblatec.gw2.wvw.api.model.ObjectiveInfo;
import com.oblatec.gw2.wvw.api.model.ObjectiveState;
import com.oblatec.gw2.wvw.api.model.ObjectiveType;
import com.oblatec.gw2.wvw.api.model.RegionInfo;
import com.oblatec.gw2.wvw.api.model.WvwMap;
import com.oblatec.gw2.wvw.data.broadcast.ApiBroadcastReceiver;
import com.oblatec.gw2.wvw.data.broadcast.ApiDataListener;
import com.oblatec.gw2.wvw.data.cache.InMemoryCache;
import com.oblatec.gw2.wvw.data.storage.Datastore;
import com.oblatec.gw2.wvw.helpers.MapMarkerFactory;
import com.oblatec.gw2.wvw.map.TimerOverlay;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.tileprovider.tilesource.TileLayer;
import com.mapbox.mapboxsdk.tileprovider.tilesource.WebSourceTileLayer;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.util.Projection;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class MapboxMapFragment extends Fragment implements ApiDataListener
{
  /**
   * Short, locale-dependent time format shared by every instance, used for the last-flip caption
   * on each marker.
   */
  private static DateFormat CAPTURE_TIME_FORMAT = DateFormat.getTimeInstance(DateFormat.SHORT);

  /**
   * Filled with the continent id and then the default floor; the {z}/{x}/{y} placeholders are left
   * for the tile layer. For example, continent 2 and floor 1 give .../2/1/{z}/{x}/{y}.jpg.
   */
  private static final String TILE_URL_FORMAT = "https://tiles1.guildwars2.com/%d/%d/{z}/{x}/{y}.jpg";
  private static final String TILE_LAYER_ID_FORMAT = "Gw2Wvw_%d";
  /**
   * Zoom applied after the view has been locked to the region's bounds.
   */
  private static final int DEFAULT_ZOOM = 4;
  /**
   * These two map ids are left out of the region bounds computed in setRegionInfo.
   */
  private static final int EOTM_ID = 968;
  private static final int OBSIDIAN_SANCTUM_ID = 899;
  private static final PointF MARKER_ANCHOR = new PointF(0.5f, 0.5f); // Centered over the position
  /**
   * Markers keyed by objective id; filled in placeObjectiveMarkers and looked up by
   * ObjectiveState.id in onMatchDetails.
   */
  private Map<String, Marker> mMarkers;
  /**
   * Positions of placed objectives, handed to the timer overlay; replaced with a new map on each
   * placement.
   */
  private Map<String, LatLng> mObjectivePositions;

  private Gw2Api mApi;
  private ApiBroadcastReceiver mReceiver;
  private CompositeSubscription mSubscriptions;

  private Datastore mDatastore;
  private MapInfo mMapInfo;
  private MapView mMapView;
  private FrameLayout mContainer;
  @Nullable private ProgressBar mLoadingView;
  @Nullable private View mErrorView;
  /**
   * Ids of every map in the latest match; objectives on other maps get no marker.
   */
  private HashSet<Integer> mMapIds;
  /**
   * Map id whose markers are placed, or -1; compared with each match's first map id to decide
   * whether to reload.
   */
  private int mLoadedMapId;
  /**
   * Map id whose request chain is running, or -1; stops a second match update from starting a
   * duplicate chain.
   */
  private int mPendingMapId;
  /**
   * Continent maximum zoom, the zoom at which continent pixel coordinates are turned into LatLng
   * values.
   */
  private int maxZoom;

  private InMemoryCache mCache;
  private TimerOverlay mTimers;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    mReceiver = new ApiBroadcastReceiver(this, null);
    mApi = WvwApplication.get(getActivity()).component().gw2Api();
    mDatastore = Datastore.getDatastore(getActivity());
    mMapIds = new HashSet<>();
    mMarkers = new HashMap<>();
    mCache = InMemoryCache.getInstance();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_map, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
  {
    mContainer = (FrameLayout)view.findViewById(R.id.map_container);
    mLoadingView = (ProgressBar)view.findViewById(R.id.loading_progress);
    // -1 marks nothing loaded and nothing pending, so the first match details for this view start
    // a load.
    mLoadedMapId = -1;
    mPendingMapId = -1;
  }

  @Override
  public void onStart()
  {
    super.onStart();

    // Later callbacks add their requests here; onStop unsubscribes and nulls it, so each start
    // needs a new one.
    mSubscriptions = new CompositeSubscription();
    mReceiver.start(getActivity());
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // The overlay exists only after the first state update on the current map view, hence the null
    // check.
    if (mTimers != null)
    {
      mTimers.start();
    }

    // Cached details let a returning fragment redraw without waiting; otherwise the activity is
    // asked to refresh.
    Match matchDetails = mCache.getCachedMatchDetails();
    if (matchDetails != null)
    {
      onMatchDetailsReceived(matchDetails);
    }
    else
    {
      ((BaseDataActivity)getActivity()).requestRefresh();
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();
    if (mTimers != null)
    {
      mTimers.stop();
    }
  }

  @Override
  public void onStop()
  {
    super.onStop();

    mSubscriptions.unsubscribe();
    mSubscriptions = null;
    mReceiver.stop();
    // The chain is dropped, so the next match details must start it again.
    mPendingMapId = -1;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    WvwApplication.getRefWatcher(getActivity()).watch(this);
  }

  private void placeObjectiveMarkers(List<ObjectiveInfo> objectives)
  {
    mObjectivePositions = new HashMap<>(objectives.size());
    for (ObjectiveInfo obj : objectives)
    {
      // An objective gets a marker only when its map type is not EdgeOfTheMists, the factory
      // supports its type, and it lies on one of the current match's maps.
      if (!obj.mapType.equals("EdgeOfTheMists") && MapMarkerFactory.isObjectiveTypeSupported(obj.type))
      {
        if (mMapIds.contains(obj.mapId))
        {
          // Objective coords are continent pixels at the maximum zoom, so that zoom converts them
          // to map positions.
          LatLng position = Projection.pixelXYToLatLong(obj.coord[0], obj.coord[1], maxZoom);
          mObjectivePositions.put(obj.id, position);

          // Add the marker
          Marker marker = new Marker(obj.name, "", position);
          marker.setMarker(MapMarkerFactory.getNeutralDrawableForObjectiveType(getActivity(), obj.type));
          marker.setAnchor(MARKER_ANCHOR);
          mMapView.addMarker(marker);
          mMarkers.put(obj.id, marker);
        }
      }
    }
    // The map counts as loaded only now that markers exist; cached details are applied at once so
    // markers show owners rather than neutral icons.
    mLoadedMapId = mPendingMapId;
    Match matchDetails = mCache.getCachedMatchDetails();
    if (matchDetails != null)
    {
      onMatchDetails(matchDetails);
    }
  }

  /**
   * Sets each marker's icon and flip-time caption, and collects states that have a marker for the
   * timer overlay; states without a marker are logged and skipped.
   */
  private void onMatchDetails(Match matchDetails)
  {
    List<ObjectiveState> states = new ArrayList<>();
    for (WvwMap map : matchDetails.maps)
    {
      for (ObjectiveState state : map.objectives)
      {
        Marker marker = mMarkers.get(state.id);
        if (marker != null)
        {
          marker.setMarker(MapMarkerFactory.getDrawableForObjective(getActivity(), state));

          // A null flip time gives an empty caption, clearing any earlier one.
          if(state.last_flipped != null)
          {
            marker.setDescription(getString(R.string.objective_flip_time_format, CAPTURE_TIME_FORMAT.format(state.last_flipped)));
          } else {
            marker.setDescription("");
          }
          // Add the state to the timer overlay
          states.add(state);
        }
        else
        {
          Timber.w("Unable to find marker for objective " + state.id);
        }
      }
    }

    // The overlay needs the MapView and the objective positions, so it is created on the first
    // state update for each MapView. Later updates only replace its states.
    if(mTimers == null) {
      Drawable campDrawable = MapMarkerFactory.getNeutralDrawableForObjectiveType(getActivity(), ObjectiveType.CAMP);
      mTimers = new TimerOverlay(mMapView,states,mObjectivePositions,campDrawable.getIntrinsicHeight());
      mMapView.addOverlay(mTimers);
      mTimers.start();
    } else {
      mTimers.updateStates(states);
    }
  }

  /**
   * First step of the chain: each step requests on io, returns to the main thread and passes its
   * result to the next step, and every failure goes to onGenericMapError.
   */
  private void loadMapInfo(int mapId)
  {
    Subscription subscription = mApi.getMapInfo(mapId)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(this::setMapInfo, this::onGenericMapError);
    mSubscriptions.add(subscription);
  }

  private void setMapInfo(MapInfo mapInfo)
  {
    // Kept because later steps need its continent, floor, region and id.
    mMapInfo = mapInfo;
    Subscription subscription = mApi.getContinentInfo(mMapInfo.continent_id)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(this::setContinentInfo, this::onGenericMapError);
    mSubscriptions.add(subscription);
  }

  private void setContinentInfo(ContinentInfo continentInfo)
  {
    // A new view for each load; it is only attached to the container in setRegionInfo.
    mMapView = createMapView();
    mMapView.setTileSource(createTileLayer(mMapInfo, continentInfo));
    // The old overlay draws on the old view, so the next state update builds one for this view.
    if (mTimers != null)
    {
      mTimers.stop();
      mTimers = null;
    }

    // Must be set before setRegionInfo and placeObjectiveMarkers run, since both convert
    // coordinates at this zoom.
    maxZoom = continentInfo.max_zoom;

    Subscription subscription = mApi.getRegionInfo(mMapInfo.continent_id, mMapInfo.default_floor, mMapInfo.region_id)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(this::setRegionInfo, this::onGenericMapError);
    mSubscriptions.add(subscription);
  }

  private void setRegionInfo(RegionInfo regionInfo)
  {
    // Edges start inverted, so the first included map sets every edge, and each later map widens
    // the box to their union. Example: rectangles [[0,0],[100,50]] and [[80,20],[200,120]] give
    // left 0, top 0, right 200, bottom 120.
    Rect r = new Rect();
    r.left = Integer.MAX_VALUE;
    r.top = Integer.MAX_VALUE;
    r.right = Integer.MIN_VALUE;
    r.bottom = Integer.MIN_VALUE;

    for (MapInfo info : regionInfo.maps)
    {
      if (info.id != EOTM_ID && info.id != OBSIDIAN_SANCTUM_ID)
      {
        r.left = Math.min(r.left, info.continent_rect[0][0]);
        r.top = Math.min(r.top, info.continent_rect[0][1]);
        r.right = Math.max(r.right, info.continent_rect[1][0]);
        r.bottom = Math.max(r.bottom, info.continent_rect[1][1]);
      }
    }

    LatLng upperLeft = Projection.pixelXYToLatLong(r.left, r.top, maxZoom);
    LatLng lowerRight = Projection.pixelXYToLatLong(r.right, r.bottom, maxZoom);

    // Arguments run north, east, south, west: pixel y grows downward, so upper-left gives north
    // and west and lower-right gives south and east.
    BoundingBox bb = new BoundingBox(upperLeft.getLatitude(), lowerRight.getLongitude(), lowerRight.getLatitude(), upperLeft.getLongitude());

    // Zoom and lock the map to this region
    mMapView.setScrollableAreaLimit(bb);
    mMapView.setCenter(bb.getCenter());
    mMapView.setZoom(DEFAULT_ZOOM);

    // Clears the loading and error views before the map view takes their place.
    mContainer.removeAllViews();

    // Null these out since they will be "removed" from the container
    mLoadingView = null;
    mErrorView = null;
    mContainer.addView(mMapView);

    // This has no subscribeOn, unlike the API calls; results are observed on the main thread
    // because placing markers changes the map view.
    Subscription subscription = mDatastore.getAllObjectives()
                                          .observeOn(AndroidSchedulers.mainThread())
                                          .subscribe(this::placeObjectiveMarkers, this::onGenericMapError);
    mSubscriptions.add(subscription);
  }

  private TileLayer createTileLayer(MapInfo mapInfo, ContinentInfo continentInfo)
  {
    String tileUrlFormat = String.format(TILE_URL_FORMAT, mapInfo.continent_id, mapInfo.default_floor);
    String tileLayerId = String.format(TILE_LAYER_ID_FORMAT, mapInfo.id);

    TileLayer tileLayer = new WebSourceTileLayer(tileLayerId, tileUrlFormat, true);
    // Limits zoom to the range the continent's tiles cover.
    tileLayer.setMinimumZoomLevel(continentInfo.min_zoom);
    tileLayer.setMaximumZoomLevel(continentInfo.max_zoom);
    return tileLayer;
  }

  private MapView createMapView()
  {
    MapView mapView = new MapView(getActivity());
    mapView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    mapView.setUseDataConnection(true);
    mapView.setDiskCacheEnabled(true);

    int mapBackgroundColor = ContextCompat.getColor(getActivity(), R.color.map_background);
    mapView.setBackgroundColor(mapBackgroundColor);
    // Loading lines share the background colour, so tiles still loading show as plain background.
    mapView.getOverlayManager().getTilesOverlay().setLoadingLineColor(mapBackgroundColor);

    return mapView;
  }

  @Override
  public void onMatchDetailsReceived(@NonNull Match match)
  {
    // Rebuilt from every match so placeObjectiveMarkers filters against the current maps.
    mMapIds.clear();
    for (WvwMap wvwMap : match.maps)
    {
      mMapIds.add(wvwMap.id);
    }

    // Only the first map's id decides reloading. Example: with both ids -1 and a first id of 7,
    // pending becomes 7 and the chain starts. Another match with 7 before the chain ends does
    // nothing. Once markers are placed, loaded is 7 and later matches update markers directly.
    int newMapId = match.maps[0].id;
    if (mLoadedMapId != newMapId)
    {
      if (mPendingMapId != newMapId)
      {
        mPendingMapId = newMapId;
        loadMapInfo(mPendingMapId);
      }
    }
    else
    {
      onMatchDetails(match);
    }
  }

  private void onGenericMapError(Throwable t)
  {
    Timber.e(t, "Error loading map");
    // Resetting both ids lets the next match details start the whole chain again.
    mLoadedMapId = -1;
    mPendingMapId = -1;

    // The views may already be gone if we have left this screen
    View localView = getView();
    if (localView == null)
    {
      return;
    }

    if (mLoadingView != null)
    {
      mLoadingView.setVisibility(View.GONE);
    }

    if (mErrorView != null)
    {
      mErrorView.setVisibility(View.VISIBLE);
    }
    else
    {
      // Inflate the error view if its stub is still present
      ViewStub errorStub = (ViewStub)localView.findViewById(R.id.loading_error);
      // findViewById returns null once the stub has been inflated and replaced, so the error view
      // is inflated at most once.
      if (errorStub != null)
      {
        mErrorView = errorStub.inflate();
        // Try again shows the spinner, hides the error and asks the activity for fresh data;
        // because both ids are -1, the next match details restart the chain.
        mErrorView.findViewById(R.id.error_try_again).setOnClickListener(clickedView -> {
          mLoadingView.setVisibility(View.VISIBLE);
          mErrorView.setVisibility(View.GONE);
          ((BaseDataActivity)getActivity()).requestRefresh();
        });
      }
    }
  }
}
