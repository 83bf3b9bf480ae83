package app.list;

import java.util.Hashtable;

/**
 * One row of an ItemAdapter list. The quote screen fills column1 to column5 with display strings
 * in the order its ItemBinder reads them; the market insight lists use the article fields
 * (title, synopsis, stock, date and time, and the raw record in data).
 */
public class AdapterItem {
	private String column1;
	private String column2;
	private String column3;
	private String column4;
	private String column5;
	private String label;
	private String name;
	private String code;
	private String id;
	private String title;
	private String articleId;
	private String synopsis;
	private String stockName;
	private String stockCode;
	private String displayStock;
	private String date;
	private String time;
	private Hashtable data;

	public String getColumn1() {
		return column1;
	}

	public void setColumn1(String column1) {
		this.column1 = column1;
	}

	public String getColumn2() {
		return column2;
	}

	public void setColumn2(String column2) {
		this.column2 = column2;
	}

	public String getColumn3() {
		return column3;
	}

	public void setColumn3(String column3) {
		this.column3 = column3;
	}

	public String getColumn4() {
		return column4;
	}

	public void setColumn4(String column4) {
		this.column4 = column4;
	}

	public String getColumn5() {
		return column5;
	}

	public void setColumn5(String column5) {
		this.column5 = column5;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	// The market insight lists read an article's display stock as its prefix, its synopsis as its
	// description and its article id as its key.
	public String getPrefix() {
		return displayStock;
	}

	public void setPrefix(String prefix) {
		this.displayStock = prefix;
	}

	public String getDescription() {
		return synopsis;
	}

	public void setDescription(String description) {
		this.synopsis = description;
	}

	public String getKey() {
		return articleId;
	}

	public void setKey(String key) {
		this.articleId = key;
	}

	public String getStockNames() {
		return stockName;
	}

	public String getStockSymbols() {
		return stockCode;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getDisplayStock() {
		return displayStock;
	}

	public void setDisplayStock(String displayStock) {
		this.displayStock = displayStock;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Hashtable getData() {
		return data;
	}

	public void setData(Hashtable data) {
		this.data = data;
	}
}
