/*
 * Shows a searchable, expandable list of market-insight articles for a chosen country, stock or
 * research item, opened with options passed in the launching intent. onCreate builds the views and
 * search bar, then reads the intent, builds the list adapter and, unless opened from the landing
 * screen, sends a listing request through MarketInsightCountRequester. handleResponse turns each
 * returned article table into an AdapterItem in its own group, records which group holds which
 * article id, and expands the group matching the requested article. Expanding a group can send a
 * follow-up trend count request, whose responses and errors this class ignores. Search-bar
 * callbacks reload the list, open symbol search, or open StockView, and results from those screens
 * come back through onActivityResult.
 */
package com.brivibex.ket.marketinsight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
  /**
   * When true, loadArticles sends research requests with researchId instead of a talk listing.
   */
  private boolean fromScreen = false;
  /**
   * Chooses whether exchangeId comes from the intent or from selectedCountry, whether the first
   * load happens in readIntentExtras, and whether changing exchange reloads the list.
   */
  private boolean fromLandingScreen = false;
  private String category;
  private Context context;
  private InsightListAdapter insightAdapter;
  private ExpandableListView listView;
  private String articleId;
  /**
   * getStringExtra returns null when the extra is absent, so after readIntentExtras this can be
   * null; every use checks for null first.
   */
  private String onClick = "";
  private String mktInsightCountry;
  private SymbolSearchView searchBar;
  /**
   * Article ids in the order buildArticle saw them; the group-expand listener uses the group
   * position as an index here, which holds while each article gets its own group.
   */
  private ArrayList<String> articleIds = new ArrayList();
  /**
   * Maps article id to its group index, stored as a decimal string and parsed back with
   * Integer.parseInt before expanding.
   */
  private Hashtable<String, String> articleGroupIndexes = new Hashtable();
  private String stockCode = "";
  /**
   * Holds the last raw article table iterated in handleResponse.
   */
  private Hashtable currentArticle;
  private String description;
  private String researchId;
  private TextView emptyView;
  private String selectedCountry;
  private String exchangeId;
  private String countryName;
  private boolean isFromInbox;
  private String countryCode = "";
  
  /**
   * Called after every response, including ones with no article data, so the visible view always
   * reflects the adapter's current contents.
   */
  private void updateEmptyState()
  {
    if (insightAdapter.isEmpty())
    {
      // Exactly one of the two views shows.
      emptyView.setVisibility(View.VISIBLE);
      listView.setVisibility(View.GONE);
    }
    else
    {
      emptyView.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Dropping the stored disclaimer flag and passing an empty disclaimer flag means a reload from
   * here never carries a non-empty flag to the US requests.
   */
  private void resetDisclaimerAndRefresh()
  {
    prefs.remove("us_disclaimer_key");
    loadArticles(false, "");
  }
  
  /**
   * Converts a day/month/two-digit-year string to an abbreviated month name, two-digit day and
   * four-digit year in the default locale; if parsing fails the trace is printed and an empty
   * string is returned, so the date part of a group label is blank.
   */
  private String formatDate(String date)
  {
    String formatted = "";
    SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yy");
    try
    {
      Date parsed = inputFormat.parse(date);
      formatted = new SimpleDateFormat("MMM dd, yyyy").format(parsed);
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    return formatted;
  }
  
  @Override
  protected void handleError(int responseCode, String message, ExternalModifiers modifiers)
  {
    // Errors of trend count requests are not shown
    if ((modifiers != null) && (modifiers.getModifier("REQUEST_FOR") != null) && (modifiers.getModifier("REQUEST_FOR").toString().equalsIgnoreCase("TREND_COUNT"))) {
      return;
    }
    super.handleError(responseCode, message, modifiers);
  }
  
  @Override
  protected void handleExternalMod(String message, ExternalModifiers modifiers)
  {
    super.handleExternalMod(message, modifiers);
  }
  
  /**
   * Streaming and the session timer are released before singletons are cleared, and CLEAR_TOP
   * removes activities above the login screen in the task so the user cannot navigate back into an
   * invalid session.
   */
  private void redirectToLogin()
  {
    releaseStreamer();
    stopSessionTimer();
    Intent intent = new Intent(this, BrokerLogin.class);
    intent.putExtra("isInvalidSession", true);
    intent.putExtra("invalidSessionMessage", StringUtils.unescape(getString(R.string.msg_invalid_session)));
    intent.putExtra("user_name", BrokerSession.getInstance(this).getUsername());
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    clearSingletons();
    startActivity(intent);
    finish();
    TransitionHelper.overrideTransition(this.context, 2130772004, 0);
    // Runs after finish() has been requested; the activity is still a valid context here, so
    // writing the preference works.
    PreferenceStore preferenceStore = new PreferenceStore(this);
    preferenceStore.putBoolean("us_disclaimer_key", false);
  }
  
  /**
   * Session failures end in the login screen only when this screen was opened from an inbox link;
   * otherwise the base class handles the message.
   */
  public void handleSessionResponse(String error, ExternalModifiers externalModifiers)
  {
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
  protected void handleResponse(ResponseParser responseParser)
  {
    // The base handler runs first for every response; only response code 592 carrying a VALUES
    // table is turned into list entries.
    super.handleResponse(responseParser);
    if (responseParser.getResponseCode() == 592)
    {
      Hashtable<String, Hashtable> values = (Hashtable)responseParser.getValue("VALUES");
      if (values == null) {
        return;
      }
      Hashtable externalMod = (Hashtable)responseParser.getValue("External Modifier");
      // externalMod is read without a null check, so a 592 response with VALUES is expected to
      // carry an External Modifier table.
      String requestFor = (String)externalMod.get("REQUEST_FOR");
      if ((requestFor != null) && (requestFor.equalsIgnoreCase("TREND_COUNT"))) {
        return;
      }
      String title = "";
      // Only the id bookkeeping is cleared here; the adapter itself is emptied in loadArticles
      // before each request.
      articleIds.clear();
      articleGroupIndexes.clear();
      // Hashtable enumeration order is unspecified, so group order on screen follows that order,
      // not the order of the keys in the response.
      for (Enumeration<String> keys = values.keys(); keys.hasMoreElements();)
      {
        String key = keys.nextElement();
        currentArticle = values.get(key);
        AdapterItem article = buildArticle(currentArticle);
        if (article.getPrefix() != null)
        {
          if (article.getPrefix().equalsIgnoreCase("")) {
            title = article.getTitle();
          } else {
            title = article.getPrefix() + ": " + article.getTitle();
          }
        }
        else {
          title = "";
        }
        String dateText = "";
        if ((article.getTime() == null) || (article.getTime().equalsIgnoreCase(""))) {
          dateText = formatDate(article.getDate());
        } else {
          dateText = formatDate(article.getDate()) + ", " + article.getTime();
        }
        // The group key joins title, "@@##", the date text and the response key; because the
        // response key is unique per entry, each article normally gets its own new group and child
        // list.
        if (insightAdapter.indexOfGroup(title + "@@##" + dateText + ":" + key) == -1)
        {
          insightAdapter.addGroup(title + "@@##" + dateText + ":" + key);
          insightAdapter.addChildGroup(new ArrayList<>());
        }
        int groupIndex = insightAdapter.indexOfGroup(title + "@@##" + dateText + ":" + key);
        insightAdapter.addChild(groupIndex, article);
        articleGroupIndexes.put(article.getArticleId(), String.valueOf(groupIndex));
      }
      // Expansion runs only when at least one group exists, and each expandGroup call also fires
      // the group-expand listener set in setupList.
      if (insightAdapter.getGroupCount() > 0) {
        if (onClick != null)
        {
          if (onClick.equalsIgnoreCase("ARTICLE_ON_STOCKVIEW"))
          {
            String value = "";
            for (Enumeration ids = articleGroupIndexes.keys(); ids.hasMoreElements();)
            {
              value = (String)ids.nextElement();
              if (value.equalsIgnoreCase(articleId))
              {
                value = articleGroupIndexes.get(value);
                listView.expandGroup(Integer.parseInt(value));
              }
            }
          }
          else if (onClick.equalsIgnoreCase("RESEARCH_ON_STOCKVIEW"))
          {
            // For research opened from the stock view the first group is opened, whatever article
            // it holds.
            listView.expandGroup(0);
          }
        }
        // For inbox links the matching group is also selected so the list scrolls to it.
        if (isFromInbox) {
          for (Enumeration<String> ids = articleGroupIndexes.keys(); ids.hasMoreElements();)
          {
            String id = ids.nextElement();
            if (id.equalsIgnoreCase(articleId))
            {
              String groupIndexText = articleGroupIndexes.get(id);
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
    Intent intent = getIntent();
    if (intent != null)
    {
      category = intent.getStringExtra("category");
      articleId = intent.getStringExtra("article_id");
      fromScreen = intent.getBooleanExtra("from_screen", false);
      fromLandingScreen = intent.getBooleanExtra("from_landing_screen", false);
      researchId = intent.getStringExtra("research_id");
      selectedCountry = intent.getStringExtra("selected_country");
      onClick = intent.getStringExtra("on_click");
      exchangeId = intent.getStringExtra("exchangeId");
      countryName = intent.getStringExtra("countryName");
      // MY, SG and HK are passed through unchanged; any other country is mapped through Exchange.
      // selectedCountry is dereferenced here, so the launching intent must supply it.
      countryCode = ((!selectedCountry.equalsIgnoreCase("MY")) && (!selectedCountry.equalsIgnoreCase("SG")) && (!selectedCountry.equalsIgnoreCase("HK"))? Exchange.getInstance(context).getCountryCodeName(selectedCountry):selectedCountry);
      isFromInbox = intent.getBooleanExtra("IS_LINK_FROM_INBOX", false);
      if ((category != null) && (!category.equalsIgnoreCase("")))
      {
        if (category.equalsIgnoreCase("Stock"))
        {
          stockCode = intent.getStringExtra("stock_code");
          description = intent.getStringExtra("description");
        }
        else if (category.equalsIgnoreCase("Research"))
        {
          stockCode = intent.getStringExtra("stock_code");
          description = intent.getStringExtra("description");
          // For research items without a description the stored counter name is used instead.
          if (description == null)
          {
            description = prefs.getString("counterName");
          }
        }
      }
      // The search bar needs its exchange before setupList, because the adapter is built with the
      // bar's exchange name.
      searchBar.setExchange(countryCode);
      setupList();
      if (!fromLandingScreen) {
        resetDisclaimerAndRefresh();
      }
    }
    getIntent().putExtras(new Bundle());
  }
  
  private void loadArticles(boolean isRefresh, String disclaimerFlag)
  {
    // Non-US requests always send this empty string in place of the disclaimer flag.
    String emptyFlag = "";
    String selectedCountryName = getCountryName(searchBar.getExchangeName());
    Exchange exchange = Exchange.getInstance(context);
    // This local shadows the field of the same name; it is used only for the talk-listing requests
    // below.
    String mktInsightCountry = exchange.getMktInsightCountry(selectedCountryName);
    if (insightAdapter != null)
    {
      // Clearing before the request makes old articles disappear while the progress dialog is
      // shown.
      insightAdapter.clearAll();
      insightAdapter.notifyDataSetChanged();
    }
    String progressText = "Loading...";
    if (isRefresh) {
      progressText = "Refreshing...";
    }
    showProgressDialog(progressText, true);
    if (fromLandingScreen) {
      exchangeId = getCountryName(this.selectedCountry);
    }
    // Only US requests carry disclaimerFlag, and all other countries send an empty string.
    if (fromScreen)
    {
      if (this.selectedCountry.equals("US"))
      {
        new MarketInsightCountRequester(messageHandler, this.context).requestResearchWithHost(researchId, exchangeId, disclaimerFlag, StockView.hostId);
      }
      else
      {
        emptyFlag = "";
        new MarketInsightCountRequester(messageHandler, this.context).requestResearch(researchId, exchangeId, emptyFlag);
      }
    }
    else if (this.selectedCountry.equals("US")) {
      new MarketInsightCountRequester(messageHandler, this.context).requestTalkListing(exchangeId, category, articleId, stockCode, disclaimerFlag, mktInsightCountry);
    } else {
      new MarketInsightCountRequester(messageHandler, this.context).requestTalkListing(exchangeId, category, articleId, stockCode, emptyFlag, mktInsightCountry);
    }
  }
  
  /**
   * Sends a trend count request for one article id and exchangeId; the listing handlers skip
   * responses and errors whose REQUEST_FOR modifier is TREND_COUNT.
   */
  private void loadArticleDetail(String id)
  {
    new MarketInsightCountRequester(messageHandler, context).requestTrendCount(id, exchangeId);
  }
  
  private void setupList()
  {
    // The adapter starts with empty group and child lists that handleResponse fills.
    insightAdapter = new InsightListAdapter(context, getPermissionRequester(), new ArrayList(), new ArrayList(), searchBar.getExchangeName(), onClick, countryName);
    listView = ((ExpandableListView)findViewById(R.id.mi_talk_list));
    // Removing the group indicator leaves group expansion to the adapter's own views.
    listView.setGroupIndicator(null);
    listView.setAdapter(insightAdapter);
    listView.setOnChildClickListener(childClickListener);
    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
    {
      @Override
      public void onGroupExpand(int groupPosition)
      {
        // The lookup is guarded by size and a catch, so a position outside articleIds is logged
        // instead of crashing.
        if (articleIds.size() > 0) {
          try
          {
            String id = articleIds.get(groupPosition);
            // The detail request is sent only for the stock-view article and landing-screen modes;
            // the stock-view mode also scrolls to the expanded group.
            if ((onClick != null) && ((onClick.equalsIgnoreCase("ARTICLE_ON_STOCKVIEW")) || (onClick.equalsIgnoreCase("FROM_LANDING"))))
            {
              if (onClick.equalsIgnoreCase("ARTICLE_ON_STOCKVIEW")) {
                listView.setSelection(groupPosition);
              }
              loadArticleDetail(id);
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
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
      // Returning false leaves the child click unconsumed, so the list's default handling still
      // applies.
      return false;
    }
  };
  
  private void setupSearchBar()
  {
    LinearLayout searchBarHolder = (LinearLayout)findViewById(R.id.search_bar_holder);
    // The anonymous subclass routes search-bar events back into this activity's state; it relies
    // on context having been set in initViews.
    searchBar = new SymbolSearchView(context, R.id.searchbar, searchBarHolder, messageHandler, R.id.searchButton, R.id.reload_button)
    {
      @Override
      public void onSearchFailed(String message, ExternalModifiers modifiers)
      {
        MktTalkNew.this.handleSessionResponse(message, modifiers);
      }
      
      @Override
      protected void onExchangeChanged()
      {
        // From the landing screen, changing exchange also changes selectedCountry and reloads the
        // list; in every case the adapter is handed the new insight country.
        if (fromLandingScreen)
        {
          selectedCountry = searchBar.getExchangeName();
          searchBar.setExchange(selectedCountry);
          resetDisclaimerAndRefresh();
        }
        String selectedCountryName = getCountryName(searchBar.getExchangeName());
        Exchange exchange = Exchange.getInstance(context);
        mktInsightCountry = exchange.getMktInsightCountry(selectedCountryName);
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
        // Input is trimmed, so a query of only spaces counts as empty and shows an error instead
        // of searching.
        String query = searchBar.getInput().getText().toString().trim();
        if (query.equals("")) {
          showErrorDialog(getResources().getString(R.string.app_name), "Name field is empty");
        } else {
          loadSearchList(query);
        }
      }
      
      private void loadSearchList(String query)
      {
        // The symbol search screen receives a two-entry array: country name first, query second.
        String[] symbolAddress = new String[2];
        symbolAddress[0] = getCountryName(searchBar.getExchangeName());
        symbolAddress[1] = query;
        Intent intent = new Intent(MktTalkNew.this.context, SymbolSearchForInsight.class);
        intent.putExtra("symbolAddress", symbolAddress);
        intent.putExtra("IS_FROM_MKT_INSIGHT", true);
        intent.putExtra("selected_country", searchBar.getExchangeName());
        MktTalkNew.this.startActivityForResult(intent, 1);
      }
      
      @Override
      public void onItemChosen(String description, String symbol, String exchangeId)
      {
        searchBar.setQueryText(description);
        Intent intent = new Intent(MktTalkNew.this.context, StockView.class);
        intent.putExtra("selected_country", searchBar.getExchangeName());
        intent.putExtra("symbol", symbol);
        intent.putExtra("description", description);
        intent.putExtra("exchangeId", exchangeId);
        intent.putExtra("IS_FROM_MKTTLK_SEARCH", true);
        MktTalkNew.this.startActivityForResult(intent, 1);
      }
    };
  }
  
  private void initViews()
  {
    // requestWindowFeature has to run before setContentView, which is why it comes first.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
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
    // Reading the intent depends on searchBar and prefs, so it must follow initViews.
    readIntentExtras();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back returns RESULT_OK with an intent whose action is "Complete" and consumes the key; other
    // keys return false without reaching the base class.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      setResult(RESULT_OK, new Intent("Complete"));
      finish();
      TransitionHelper.overrideTransition(this.context, 0, 2130772006);
      return true;
    }
    return false;
  }
  
  private AdapterItem buildArticle(Hashtable hashtable)
  {
    String id = (String)hashtable.get("ARTICLE_ID");
    String title = (String)hashtable.get("TITLE");
    String datePublished = (String)hashtable.get("DATE_PUBLISHED");
    String timePublished = (String)hashtable.get("TIME_PUBLISHED");
    String synopsis = (String)hashtable.get("SYNOPSIS");
    String code = (String)hashtable.get("STOCK_CODE");
    String name = (String)hashtable.get("STOCK_NAME");
    String displayStock = (String)hashtable.get("DISPLAY_STOCK");

    // Adding the id here keeps articleIds in step with the groups created in handleResponse.
    articleIds.add(id);
    
    AdapterItem article = new AdapterItem();
    // Html.fromHtml strips markup and decodes entities before the remaining escapes are handled.
    String titleText = Html.fromHtml(title).toString();
    titleText = StringUtils.unescape(fixEncoding(titleText));
    article.setTitle(titleText);
    String[] words = synopsis.split(" ");
    for (int i = 0; i < words.length; i++) {
      if ((words[i].contains("http://")) || (words[i].contains("www.")) || (words[i].endsWith(".pdf"))) {
        words[i] = ("<a href='" + words[i] + "'></a>");
      }
    }
    String synopsisText = Html.fromHtml(synopsis).toString();
    synopsisText = StringUtils.unescape(fixEncoding(synopsisText));
    article.setSynopsis(synopsisText);
    article.setStockName(name);
    article.setStockCode(code);
    article.setDate(datePublished);
    article.setTime(timePublished);
    article.setArticleId(id);
    // The display stock is set only when the table has one, leaving the item's default otherwise.
    if (displayStock != null) {
      article.setDisplayStock(StringUtils.unescape(displayStock));
    }
    // The raw table is kept on the item alongside the extracted fields.
    article.setData(hashtable);
    return article;
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    // The search text is cleared on every return, whatever the result.
    searchBar.clear();
    // Result 20 carries a symbol array whose entries 1, 2 and 3 are symbol, description and
    // country, so it must hold at least four entries; the requestCode is not checked because both
    // launches use 1.
    if (resultCode == 20)
    {
      String[] symbolAddress = intent.getStringArrayExtra("symbolAddress");
      Intent stockViewIntent = new Intent(this, StockView.class);
      stockViewIntent.putExtra("selected_country", symbolAddress[3]);
      stockViewIntent.putExtra("symbol", symbolAddress[1]);
      stockViewIntent.putExtra("description", symbolAddress[2]);
      startActivityForResult(stockViewIntent, 1);
    }
    else if (resultCode == 230)
    {
      // Result 230 is passed on to this screen's caller and this screen closes.
      setResult(230, intent);
      finish();
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }
}
