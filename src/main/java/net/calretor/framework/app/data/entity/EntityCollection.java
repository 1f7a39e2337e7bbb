package net.calretor.framework.app.data.entity;

import java.util.ArrayList;

/**
 * The rows a select returned, in their order.
 */
public class EntityCollection {

	private final ArrayList<Entity> mEntities = new ArrayList<Entity>();

	public void add(Entity entity) {
		mEntities.add(entity);
	}

	public Entity get(int index) {
		return mEntities.get(index);
	}

	public int count() {
		return mEntities.size();
	}
}
