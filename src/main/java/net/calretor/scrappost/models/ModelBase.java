/*
 * Base for models. Its context constructor opens the app's version 1 database with one table each
 * for posts, tags, templates and forms. The protected helpers let subclasses insert, update and
 * read whole tables; each call goes straight to DataAccesser.
 */
package net.calretor.scrappost.models;

import android.content.Context;

import net.calretor.framework.app.data.DataAccesser;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.scrappost.entities.FormsEntity;
import net.calretor.scrappost.entities.PostEntity;
import net.calretor.scrappost.entities.TagEntity;
import net.calretor.scrappost.entities.TemplatesEntity;

/**
 * Holds the context and the app's database: Posts, Tags, Templates and forms.
 */
public class ModelBase {

	public static final String DB_NAME = "scrappost.db";
	public static final int DB_VERSION = 1;

	protected Context mContext;
	protected DataAccesser mDataAcceser;

	/**
	 * Leaves the context and the database null, so the helpers below cannot be used on such an
	 * instance.
	 */
	public ModelBase() {
	}

	public ModelBase(Context context) {
		mContext = context;
		mDataAcceser = new DataAccesser(context, DB_NAME, DB_VERSION,
				new PostEntity(), new TagEntity(), new TemplatesEntity(), new FormsEntity());
	}

	protected void insert(Entity entity) throws Exception {
		mDataAcceser.insert(entity);
	}

	protected void update(Entity entity) throws Exception {
		mDataAcceser.update(entity);
	}

	protected EntityCollection selectAll(Entity entity) throws Exception {
		// An empty table yields null, as DataAccesser.select returns.
		return mDataAcceser.select("SELECT * FROM " + entity.getTableName() + ";", entity);
	}
}
