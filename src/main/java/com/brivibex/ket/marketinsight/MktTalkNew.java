package com.brivibex.ket.marketinsight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.list.AdapterItem;
import com.brivibex.ket.R;
import common.BaseActivity;
import app.ui.TransitionHelper;
import com.brivibex.data.BrokerSession;
import com.brivibex.ket.exchange.Exchange;
import com.brivibex.ket.login.BrokerLogin;
import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;
import com.brivibex.parser.util.StringUtils;
import prefs.PreferenceStore;
import symbolsearch.SymbolSearchView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class MktTalkNew
  extends BaseActivity
{
  private PreferenceStore prefs;
  private boolean fromScreen = false;
  private boolean fromLandingScreen = false;
  private String category;
  private Context context;
  private InsightListAdapter insightAdapter;
  private ExpandableListView listView;
  private String articleId;
  private String onClick = "";
  private String mktInsightCountry;
  private SymbolSearchView searchBar;
  private ArrayList<String> articleIds = new ArrayList();
  private Hashtable<String, String> articleGroupIndexes = new Hashtable();
  private String stockCode = "";
  private Hashtable currentArticle;
  private String description;
  private String researchId;
  private TextView emptyView;
  private String selectedCountry;
  private String exchangeId;
  private String countryName;
  private boolean isFromInbox;
  private String countryCode = "";
  
  private void updateEmptyState()
  {
    if (insightAdapter.isEmpty())
    {
      // 0 is VISIBLE and 8 is GONE, so exactly one of the two views shows.
      emptyView.setVisibility(0);
      listView.setVisibility(8);
    }
    else
    {
      emptyView.setVisibility(8);
      listView.setVisibility(0);
    }
  }
  
  private void resetDisclaimerAndRefresh()
  {
    prefs.remove("us_disclaimer_key");
    loadArticles(false, "");
  }
  
  /**
   * Returns "" when the input does not match dd/MM/yy, so callers still get a string, for example
   * "12/03/21" becomes "Mar 12, 2021".
   */
  private String formatDate(String str)
  {
    String str2 = "";
    SimpleDateFormat localSimpleDateFormat1 = new SimpleDateFormat("dd/MM/yy");
    try
    {
      Date localDate = localSimpleDateFormat1.parse(str);
      SimpleDateFormat localSimpleDateFormat2 = new SimpleDateFormat("MMM dd, yyyy");
      str2 = localSimpleDateFormat2.format(localDate);
    }
    catch (ParseException localParseException)
    {
      localParseException.printStackTrace();
    }
    return str2;
  }
  
  @Override
  protected void handleError(int paramInt, String str, ExternalModifiers paramExternalModifiers)
  {
    // Errors of trend count requests are not shown
    if ((paramExternalModifiers != null) && (paramExternalModifiers.getModifier("REQUEST_FOR") != null) && (paramExternalModifiers.getModifier("REQUEST_FOR").toString().equalsIgnoreCase("TREND_COUNT"))) {
      return;
    }
    super.handleError(paramInt, str, paramExternalModifiers);
  }
  
  @Override
  protected void handleExternalMod(String str, ExternalModifiers paramExternalModifiers)
  {
    super.handleExternalMod(str, paramExternalModifiers);
  }
  
  private void redirectToLogin()
  {
    // The streamer and the session timer are stopped before leaving, so they do not run against
    // the invalid session.
    releaseStreamer();
    stopSessionTimer();
    Intent localIntent = new Intent(this, BrokerLogin.class);
    localIntent.putExtra("isInvalidSession", true);
    String str = StringUtils.unescape(getString(R.string.msg_invalid_session));
    localIntent.putExtra("invalidSessionMessage", str);
    String userName = BrokerSession.getInstance(this).getUsername();
    localIntent.putExtra("user_name", userName);
    // FLAG_ACTIVITY_CLEAR_TOP clears the activities above the login screen if it is already in the
    // task.
    localIntent.addFlags(67108864);
    clearSingletons();
    startActivity(localIntent);
    finish();
    TransitionHelper.overrideTransition(this.context, 2130772004, 0);
    PreferenceStore localPreferenceStore = new PreferenceStore(this);
    // This still runs after finish(), because finish only schedules the activity to close.
    localPreferenceStore.putBoolean("us_disclaimer_key", false);
  }
  
  public void handleSessionResponse(String error, ExternalModifiers externalModifiers)
  {
    // Only screens opened from an inbox link go straight to login. Others go through the base
    // modifier handling.
    if (isFromInbox)
    {
      this.redirectToLogin();
    }
    else
    {
      super.handleExternalMod(error, externalModifiers);
    }
  }
  
  @Override
  protected void handleResponse(ResponseParser localResponseParser)
  {
    super.handleResponse(localResponseParser);
    int i = localResponseParser.getResponseCode();
    if (i == 592)
    {
      Hashtable<String, Hashtable> localHashtable1 = (Hashtable)localResponseParser.getValue("VALUES");
      if (localHashtable1 == null) {
        // A reply without VALUES leaves the list and the empty view as they were.
        return;
      }
      Hashtable externalMod = (Hashtable)localResponseParser.getValue("External Modifier");
      String requestFor = (String)externalMod.get("REQUEST_FOR");
      // Trend count replies come from group expansion and must not rebuild the list; this return
      // also skips updateEmptyState.
      if ((requestFor != null) && (requestFor.equalsIgnoreCase("TREND_COUNT"))) {
        return;
      }
      String str1 = "";
      // articleIds is rebuilt here, one entry per buildArticle call in enumeration order, and the
      // expand listener reads it by group position.
      articleIds.clear();
      articleGroupIndexes.clear();
      for (Enumeration<String> localEnumeration = localHashtable1.keys(); localEnumeration.hasMoreElements();)
      {
        String str2 = (String)localEnumeration.nextElement();
        currentArticle = ((Hashtable)localHashtable1.get(str2));
        AdapterItem localAdapterItem = buildArticle(currentArticle);
        if (localAdapterItem.getPrefix() != null)
        {
          if (localAdapterItem.getPrefix().equalsIgnoreCase("")) {
            str1 = localAdapterItem.getTitle();
          } else {
            str1 = localAdapterItem.getPrefix() + ": " + localAdapterItem.getTitle();
          }
        }
        else {
          str1 = "";
        }
        String str3 = "";
        if ((localAdapterItem.getTime() == null) || (localAdapterItem.getTime().equalsIgnoreCase(""))) {
          str3 = formatDate(localAdapterItem.getDate());
        } else {
          str3 = formatDate(localAdapterItem.getDate()) + ", " + localAdapterItem.getTime();
        }
        // The group key is title, "@@##", formatted date and time, ":", then the response key, so
        // each response entry gets its own group. For prefix "X", title "Y", date "12/03/21" and
        // time "10:00" under key "k1", the key is "X: Y@@##Mar 12, 2021, 10:00:k1".
        if (insightAdapter.indexOfGroup(str1 + "@@##" + str3 + ":" + str2) == -1)
        {
          insightAdapter.addGroup(str1 + "@@##" + str3 + ":" + str2);
          insightAdapter.addChildGroup(new ArrayList<>());
        }
        int groupIndex = insightAdapter.indexOfGroup(str1 + "@@##" + str3 + ":" + str2);
        insightAdapter.addChild(groupIndex, localAdapterItem);
        articleGroupIndexes.put(localAdapterItem.getArticleId(), String.valueOf(groupIndex));
      }
      // Groups are expanded only after all entries are added, because the stored group indexes
      // must already exist in the adapter.
      if (insightAdapter.getGroupCount() > 0) {
        if (onClick != null)
        {
          if (onClick.equalsIgnoreCase("ARTICLE_ON_STOCKVIEW"))
          {
            String str2 = "";
            for (Enumeration localEnumeration1 = articleGroupIndexes.keys(); localEnumeration1.hasMoreElements();)
            {
              str2 = (String)localEnumeration1.nextElement();
              if (str2.equalsIgnoreCase(articleId))
              {
                str2 = (String)articleGroupIndexes.get(str2);
                listView.expandGroup(Integer.parseInt(str2));
              }
            }
          }
          else if (onClick.equalsIgnoreCase("RESEARCH_ON_STOCKVIEW"))
          {
            listView.expandGroup(0);
          }
        }
        // For inbox links the matching group is expanded and also scrolled into view.
        if (isFromInbox) {
          for (Enumeration<String> localEnumeration2 = articleGroupIndexes.keys(); localEnumeration2.hasMoreElements();)
          {
            String localObject = localEnumeration2.nextElement();
            if (localObject.equalsIgnoreCase(articleId))
            {
              String groupIndexText = articleGroupIndexes.get(localObject);
              listView.expandGroup(Integer.parseInt(groupIndexText));
              listView.setSelectedGroup(Integer.parseInt(groupIndexText));
            }
          }
        }
      }
      insightAdapter.notifyDataSetChanged();
    }
    updateEmptyState();
  }
  
  private void readIntentExtras()
  {
    Intent localIntent = getIntent();
    if (localIntent != null)
    {
      category = localIntent.getStringExtra("category");
      articleId = localIntent.getStringExtra("article_id");
      fromScreen = localIntent.getBooleanExtra("from_screen", false);
      fromLandingScreen = localIntent.getBooleanExtra("from_landing_screen", false);
      researchId = localIntent.getStringExtra("research_id");
      selectedCountry = localIntent.getStringExtra("selected_country");
      onClick = localIntent.getStringExtra("on_click");
      exchangeId = localIntent.getStringExtra("exchangeId");
      countryName = localIntent.getStringExtra("countryName");
      // MY, SG and HK are used as they are, while other countries are mapped through Exchange. The
      // selected_country extra must be present, since it is read without a null check.
      countryCode = ((!selectedCountry.equalsIgnoreCase("MY")) && (!selectedCountry.equalsIgnoreCase("SG")) && (!selectedCountry.equalsIgnoreCase("HK"))? Exchange.getInstance(context).getCountryCodeName(selectedCountry):selectedCountry);
      isFromInbox = localIntent.getBooleanExtra("IS_LINK_FROM_INBOX", false);
      if ((category != null) && (!category.equalsIgnoreCase("")))
      {
        String defaultValue = "";
        if (category.equalsIgnoreCase("Stock"))
        {
          stockCode = localIntent.getStringExtra("stock_code");
          defaultValue = localIntent.getStringExtra("description");
          description = defaultValue;
        }
        else if (category.equalsIgnoreCase("Research"))
        {
          stockCode = localIntent.getStringExtra("stock_code");
          defaultValue = localIntent.getStringExtra("description");
          description = defaultValue;
          if (description == null)
          {
            // A research entry without a description falls back to the stored counterName.
            defaultValue = prefs.getString("counterName");
            description = defaultValue;
          }
        }
      }
      // searchBar must exist before this, which is why onCreate calls initViews first. setupList
      // must run before the refresh because the response handler uses the adapter and the list
      // view.
      searchBar.setExchange(countryCode);
      setupList();
      // In this case nothing is loaded here. Only onExchangeChanged or onSecondaryClick trigger
      // the load.
      if (!fromLandingScreen) {
        resetDisclaimerAndRefresh();
      }
    }
    Intent localIntent1 = getIntent();
    Bundle localBundle = new Bundle();
    localIntent1.putExtras(localBundle);
  }
  
  private void loadArticles(boolean paramBoolean, String paramString)
  {
    String str1 = "";
    String str2 = getCountryName(searchBar.getExchangeName());
    Exchange localExchange = Exchange.getInstance(context);
    // This local shadows the field of the same name, so the field is not updated here.
    String mktInsightCountry = localExchange.getMktInsightCountry(str2);
    if (insightAdapter != null)
    {
      insightAdapter.clearAll();
      insightAdapter.notifyDataSetChanged();
    }
    String str3 = "Loading...";
    if (paramBoolean) {
      str3 = "Refreshing...";
    }
    showProgressDialog(str3, true);
    // From the landing screen, exchangeId is replaced by the name derived from selectedCountry
    // before any request is sent.
    if (fromLandingScreen) {
      exchangeId = getCountryName(this.selectedCountry);
    }
    // Only US requests carry paramString, and all other countries send an empty string.
    if (fromScreen)
    {
      if (this.selectedCountry.equals("US"))
      {
        new MarketInsightCountRequester(messageHandler, this.context).requestResearchWithHost(researchId, exchangeId, paramString, StockView.hostId);
      }
      else
      {
        str1 = "";
        new MarketInsightCountRequester(messageHandler, this.context).requestResearch(researchId, exchangeId, str1);
      }
    }
    else if (this.selectedCountry.equals("US")) {
      new MarketInsightCountRequester(messageHandler, this.context).requestTalkListing(exchangeId, category, articleId, stockCode, paramString, mktInsightCountry);
    } else {
      new MarketInsightCountRequester(messageHandler, this.context).requestTalkListing(exchangeId, category, articleId, stockCode, str1, mktInsightCountry);
    }
  }
  
  private void loadArticleDetail(String paramString)
  {
    MarketInsightCountRequester localMarketInsightCountRequester = new MarketInsightCountRequester(messageHandler, context);
    localMarketInsightCountRequester.requestTrendCount(paramString, exchangeId);
  }
  
  private void setupList()
  {
    insightAdapter = new InsightListAdapter(context, getSettings2(), new ArrayList(), new ArrayList(), searchBar.getExchangeName(), onClick, countryName);
    listView = ((ExpandableListView)findViewById(R.id.mi_talk_list));
    // A null indicator hides the default expand arrow.
    listView.setGroupIndicator(null);
    listView.setAdapter(insightAdapter);
    listView.setOnChildClickListener(childClickListener);
    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
    {
      @Override
      public void onGroupExpand(int paramAnonymousInt)
      {
        if (articleIds.size() > 0) {
          try
          {
            // Expanding a group looks up the id at the same position in articleIds. A position
            // past its end throws, and the catch below swallows that.
            String str = (String)articleIds.get(paramAnonymousInt);
            if ((onClick != null) && ((onClick.equalsIgnoreCase("ARTICLE_ON_STOCKVIEW")) || (onClick.equalsIgnoreCase("FROM_LANDING"))))
            {
              if (onClick.equalsIgnoreCase("ARTICLE_ON_STOCKVIEW")) {
                listView.setSelection(paramAnonymousInt);
              }
              // This sends a trend count request, and handleResponse ignores its reply.
              loadArticleDetail(str);
            }
          }
          catch (Exception localExceptione)
          {
            localExceptione.printStackTrace();
          }
        }
      }
    });
  }
  
  private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener()
  {
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
      return false;
    }
  };
  
  private void setupSearchBar()
  {
    LinearLayout localLinearLayout = (LinearLayout)findViewById(R.id.search_bar_holder);
    searchBar = new SymbolSearchView(context, R.id.searchbar, localLinearLayout, messageHandler, R.id.searchButton, R.id.reload_button)
    {
      @Override
      public void onSearchFailed(String message, ExternalModifiers modifiers)
      {
        MktTalkNew.this.handleSessionResponse(message, modifiers);
      }
      
      @Override
      protected void onExchangeChanged()
      {
        // On the landing screen, choosing an exchange changes the selected country and reloads the
        // list.
        if (fromLandingScreen)
        {
          selectedCountry = searchBar.getExchangeName();
          searchBar.setExchange(selectedCountry);
          resetDisclaimerAndRefresh();
        }
        String str = getCountryName(searchBar.getExchangeName());
        Exchange localExchange = Exchange.getInstance(context);
        mktInsightCountry = localExchange.getMktInsightCountry(str);
        // The adapter always gets the insight country of the newly chosen exchange.
        insightAdapter.passThrough(mktInsightCountry);
        insightAdapter.notifyDataSetChanged();
      }
      
      @Override
      public void onSecondaryClick()
      {
        resetDisclaimerAndRefresh();
      }
      
      @Override
      protected void onSearchAction()
      {
        String str = searchBar.getInput().getText().toString().trim();
        if (str.equals("")) {
          showErrorDialog(getResources().getString(R.string.app_name), "Name field is empty");
        } else {
          loadSearchList(str);
        }
      }
      
      private void loadSearchList(String query)
      {
        // The array holds the country name first and the query second.
        String[] arrayOfString = new String[2];
        arrayOfString[0] = getCountryName(searchBar.getExchangeName());
        arrayOfString[1] = query;
        Intent localIntent = new Intent(MktTalkNew.this.context, SymbolSearchForInsight.class);
        localIntent.putExtra("symbolAddress", arrayOfString);
        localIntent.putExtra("IS_FROM_MKT_INSIGHT", true);
        localIntent.putExtra("selected_country", searchBar.getExchangeName());
        MktTalkNew.this.startActivityForResult(localIntent, 1);
      }
      
      @Override
      public void onItemChosen(String description, String symbol, String exchangeId)
      {
        searchBar.setQueryText(description);
        Intent localIntent = new Intent(MktTalkNew.this.context, StockView.class);
        localIntent.putExtra("selected_country", searchBar.getExchangeName());
        localIntent.putExtra("symbol", symbol);
        localIntent.putExtra("description", description);
        localIntent.putExtra("exchangeId", exchangeId);
        localIntent.putExtra("IS_FROM_MKTTLK_SEARCH", true);
        MktTalkNew.this.startActivityForResult(localIntent, 1);
      }
    };
  }
  
  private void initViews()
  {
    // FEATURE_NO_TITLE must be requested before setContentView.
    requestWindowFeature(1);
    setContentView(R.layout.activity_mkt_talk_new);
    context = this;
    prefs = new PreferenceStore(this);
    emptyView = ((TextView)findViewById(R.id.mi_empty_view));
    setupSearchBar();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    initViews();
    readIntentExtras();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Only the back key is handled, and it returns RESULT_OK with a "Complete" intent.
    if (keyCode == 4)
    {
      setResult(-1, new Intent("Complete"));
      finish();
      TransitionHelper.overrideTransition(this.context, 0, 2130772006);
      return true;
    }
    return false;
  }
  
  private AdapterItem buildArticle(Hashtable hashtable)
  {
    String str1 = (String)hashtable.get("ARTICLE_ID");
    String str2 = (String)hashtable.get("TITLE");
    String str3 = (String)hashtable.get("DATE_PUBLISHED");
    String str4 = (String)hashtable.get("TIME_PUBLISHED");
    String str5 = (String)hashtable.get("SYNOPSIS");
    String str6 = (String)hashtable.get("STOCK_CODE");
    String str7 = (String)hashtable.get("STOCK_NAME");
    String str8 = (String)hashtable.get("DISPLAY_STOCK");

    // This appends to articleIds as a side effect, so handleResponse clears the list before its
    // loop.
    articleIds.add(str1);
    
    AdapterItem localArticle = new AdapterItem();
    // Markup is stripped from the text and entities are unescaped before it is stored.
    String str9 = Html.fromHtml(str2).toString();
    str9 = StringUtils.unescape(fixEncoding(str9));
    localArticle.setTitle(str9);
    // SYNOPSIS must be present, since split is called on it without a null check.
    String[] tempString = str5.split(" ");
    for (int i = 0; i < tempString.length; i++) {
      if ((tempString[i].contains("http://")) || (tempString[i].contains("www.")) || (tempString[i].endsWith(".pdf"))) {
        tempString[i] = ("<a href='" + tempString[i] + "'></a>");
      }
    }
    String str10 = Html.fromHtml(str5).toString();
    str10 = StringUtils.unescape(fixEncoding(str10));
    localArticle.setSynopsis(str10);
    localArticle.setStockName(str7);
    localArticle.setStockCode(str6);
    localArticle.setDate(str3);
    localArticle.setTime(str4);
    localArticle.setArticleId(str1);
    // A display stock is set only when the field is present.
    if (str8 != null) {
      localArticle.setDisplayStock(StringUtils.unescape(str8));
    }
    localArticle.setData(hashtable);
    return localArticle;
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    // The search input is cleared on every return, whatever the result code.
    searchBar.clear();
    if (resultCode == 20)
    {
      // The returned array must hold at least four entries, and entries 1 to 3 are read.
      String[] arrayOfString = intent.getStringArrayExtra("symbolAddress");
      Intent localIntent = new Intent(this, StockView.class);
      localIntent.putExtra("selected_country", arrayOfString[3]);
      localIntent.putExtra("symbol", arrayOfString[1]);
      localIntent.putExtra("description", arrayOfString[2]);
      startActivityForResult(localIntent, 1);
    }
    else if (resultCode == 230)
    {
      setResult(230, intent);
      finish();
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }
}
