/*
 * Checks the models' Parceler wrappers and their Gson mapping. The first test finds every compiled
 * $$Parcelable class under target/classes and builds its model reflectively. Each model gets
 * distinct seeded scalars, string lists and nested wrapped models, two levels deep. The model is
 * written to an Android Parcel, read back and compared field by field. Failures are gathered into
 * one list, so a single run reports every broken model. The other tests check that a repeated list
 * item comes back as one instance, and that Gson maps the JSON keys onto the annotated fields.
 */
package com.dallezo.traveller.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

    // Fetched on its own each time a trip is shown, so its wrapper leaves it out.
    private static final String NOT_PARCELLED = "RequestedTrip.recentActivityList";

    /**
     * Every model with a $$Parcelable wrapper comes back from a parcel with the scalar values it
     * was given: each wrapper's read takes the fields in the order its write put them. A model
     * that is a list comes back with its items.
     */
    @Test
    public void everyParcelableModelRoundTripsItsFields() throws Exception {
        // Failures are collected instead of asserted one by one, so every broken model is reported
        // at once.
        List<String> failures = new ArrayList<>();
        int checked = 0;
        for (Class<?> wrapper : parcelableWrappers()) {
            // Each wrapper's first public constructor is taken to have the model as its first
            // parameter, which gives the model's type.
            Class<?> modelType = wrapper.getConstructors()[0].getParameterTypes()[0];
            Object model = filled(modelType, 1, 2);
            // Models without a no-argument constructor cannot be built here and are skipped
            // uncounted.
            if (model == null) {
                continue;
            }
            compare(modelType.getName(), model, roundTrip(model), failures);
            checked++;
        }
        // Requiring more than 100 checked models stops the test from passing when the class scan
        // finds little or nothing, for example when run from another working directory.
        assertTrue("checked " + checked, checked > 100);
        // Comparing with an empty list makes the failure message print every collected failure.
        assertEquals(new ArrayList<String>(), failures);
    }

    /**
     * An object that a list holds twice is written once and read back as one shared instance.
     */
    @Test
    public void aRepeatedObjectComesBackAsOneInstance() {
        Blog blog = new Blog();
        blog.postTitle = "Ten beaches";
        Blog other = new Blog();
        other.postTitle = "Hill stations";
        Blog.BlogsData data = new Blog.BlogsData();
        data.title = "Reads";
        data.blogs.add(blog);
        data.blogs.add(other);
        // The first blog is added again at index 2, so the parcel holds the same object twice.
        data.blogs.add(blog);

        Blog.BlogsData back = roundTrip(data);

        assertEquals("Reads", back.title);
        assertEquals(3, back.blogs.size());
        assertEquals("Ten beaches", back.blogs.get(0).postTitle);
        assertEquals("Hill stations", back.blogs.get(1).postTitle);
        // Reading back must yield the very same instance at 0 and 2, and a different one at 1.
        assertSame(back.blogs.get(0), back.blogs.get(2));
        assertNotSame(back.blogs.get(0), back.blogs.get(1));
    }

    @Test
    public void gsonReadsModelsThroughTheirAnnotations() {
        // The keys differ from the field names, so these values reach the fields only through the
        // models' annotations.
        String json = "{\"ID\":\"42\",\"post_title\":\"Ten beaches\",\"url_link\":\"https://blog.example/beaches\","
                + "\"large_image\":{\"altText\":\"Beach\",\"srcLink\":\"https://img.example/b.jpg\"}}";
        Blog blog = new Gson().fromJson(json, Blog.class);
        assertEquals("42", blog.id);
        assertEquals("Ten beaches", blog.postTitle);
        assertEquals("https://blog.example/beaches", blog.urlLink);
        assertEquals("https://img.example/b.jpg", blog.largeImage.srcLink);

        LoginAPIResponse response = new Gson().fromJson(
                "{\"success\":false,\"error\":\"Invalid login\",\"errors\":{\"email\":[\"is not registered\"]}}",
                LoginAPIResponse.class);
        assertEquals(Boolean.FALSE, response.success);
        // getErrorsFor returns the messages under a key, and null for a key the response does not
        // carry.
        assertEquals("is not registered", response.getErrorsFor("email")[0]);
        assertEquals(null, response.getErrorsFor("password"));

        // total_entries must land in totalEntries.
        assertEquals(12, new Gson().fromJson("{\"testimonials\":[],\"total_entries\":12}",
                Testimonial.TestimonialWrapper.class).totalEntries);
    }

    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(T model) {
        Parcel parcel = Parcel.obtain();
        // writeParcelable records the wrapper's class before its content, which lets
        // readParcelable pick the right creator.
        parcel.writeParcelable(Parcels.wrap(model), 0);
        // The position is rewound to the start so reading sees what was just written.
        parcel.setDataPosition(0);
        // The test's class loader is passed so the generated wrapper classes can be found.
        Parcelable read = parcel.readParcelable(ModelParcelTest.class.getClassLoader());
        // Recycled after the read, since the unwrapped model no longer needs the parcel.
        parcel.recycle();
        return (T) Parcels.unwrap(read);
    }

    private static List<Class<?>> parcelableWrappers() throws ClassNotFoundException {
        List<Class<?>> found = new ArrayList<>();
        // A relative path, resolved against the working directory, where the compiled main classes
        // are expected.
        File root = new File("target/classes");
        collect(new File(root, "com/dallezo/traveller"), root, found);
        return found;
    }

    private static void collect(File dir, File root, List<Class<?>> found) throws ClassNotFoundException {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing directory, which yields no wrappers.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, root, found);
            } else if (file.getName().endsWith("$$Parcelable.class")) {
                // Strips the root and one separator. For example,
                // target/classes/com/dallezo/traveller/model/Blog$$Parcelable.class becomes
                // com.dallezo.traveller.model.Blog$$Parcelable; a nested class keeps its $ binary
                // name.
                String path = file.getPath().substring(root.getPath().length() + 1);
                found.add(Class.forName(path.replace(".class", "").replace(File.separatorChar, '.')));
            }
        }
    }

    /** A model with every scalar, string list and nested model field set, nested depth levels deep. */
    @SuppressWarnings("unchecked")
    private static Object filled(Class<?> type, int seed, int depth) throws Exception {
        // Null when the type has no no-argument constructor, and the caller then skips it.
        Object model = newInstance(type);
        if (model == null) {
            return null;
        }
        for (Field field : fields(type)) {
            // seed grows with each field, so each field in one model gets a different value: with
            // seed 1, the first String is v1 and the first int 101.
            Object value = sample(field.getType(), seed++);
            // Only types sample cannot produce are filled here, and only while depth remains; at
            // depth 0 such fields stay unset.
            if (value == null && depth > 0) {
                // A list field is filled only if its declared type can hold an ArrayList.
                if (List.class.isAssignableFrom(field.getType()) && field.getType().isAssignableFrom(ArrayList.class)) {
                    Class<?> element = elementType(field);
                    List<Object> list = new ArrayList<>();
                    // The one item is s plus seed for strings, or a model one level shallower for
                    // wrapped types. For any other element type nothing is made and the field is
                    // left unset.
                    Object item = element == null ? null : element == String.class ? "s" + seed : hasWrapper(element) ? filled(element, seed * 10, depth - 1) : null;
                    if (item != null) {
                        list.add(item);
                        value = list;
                    }
                } else if (hasWrapper(field.getType())) {
                    // Nested models use seed times 10, so their values differ from the outer
                    // model's.
                    value = filled(field.getType(), seed * 10, depth - 1);
                }
            }
            if (value != null) {
                field.set(model, value);
            }
        }
        // A model that itself extends a parameterised list gets one filled item of that type
        // argument.
        if (model instanceof List && type.getGenericSuperclass() instanceof java.lang.reflect.ParameterizedType) {
            java.lang.reflect.Type item = ((java.lang.reflect.ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
            ((List<Object>) model).add(filled((Class<?>) item, seed * 10, depth - 1));
        }
        return model;
    }

    private static void compare(String path, Object expected, Object actual, List<String> failures) throws Exception {
        // A null read is recorded and ends the comparison for this path.
        if (actual == null) {
            failures.add(path + " came back null");
            return;
        }
        // The item count of a list model is checked before its fields.
        if (expected instanceof List && ((List<?>) expected).size() != ((List<?>) actual).size()) {
            failures.add(path + ": " + ((List<?>) expected).size() + " items came back as " + actual);
        }
        for (Field field : fields(expected.getClass())) {
            Object want = field.get(expected);
            Object got = field.get(actual);
            String at = path + "." + field.getName();
            if ((field.getDeclaringClass().getSimpleName() + "." + field.getName()).equals(NOT_PARCELLED)) {
                continue;
            }
            // Scalars and strings are compared with equals. A null expected value means the field
            // was never set, so it is not checked.
            if (want == null || want instanceof String || sample(field.getType(), 1) != null) {
                if (want != null && !want.equals(got)) {
                    failures.add(at + ": " + want + " came back as " + got);
                }
            } else if (want instanceof List) {
                List<?> wantList = (List<?>) want;
                List<?> gotList = (List<?>) got;
                if (gotList == null || gotList.size() != wantList.size()) {
                    failures.add(at + ": " + wantList.size() + " items came back as " + gotList);
                } else if (!wantList.isEmpty() && wantList.get(0) instanceof String) {
                    if (!wantList.equals(gotList)) {
                        failures.add(at + ": " + wantList + " came back as " + gotList);
                    }
                } else if (!wantList.isEmpty() && hasWrapper(wantList.get(0).getClass())) {
                    compare(at + "[0]", wantList.get(0), gotList.get(0), failures);
                }
            } else if (hasWrapper(want.getClass())) {
                compare(at, want, got, failures);
            }
        }
    }

    /**
     * Returns null for raw lists, type variables and wildcards, which leaves such fields unset.
     */
    private static Class<?> elementType(Field field) {
        if (field.getGenericType() instanceof java.lang.reflect.ParameterizedType) {
            java.lang.reflect.Type arg = ((java.lang.reflect.ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            return arg instanceof Class ? (Class<?>) arg : null;
        }
        return null;
    }

    /**
     * A type counts as wrapped if Parceler generated a class with its name plus $$Parcelable.
     */
    private static boolean hasWrapper(Class<?> type) {
        try {
            Class.forName(type.getName() + "$$Parcelable");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Takes the first declared no-argument constructor, made accessible so private ones work too.
     */
    private static Object newInstance(Class<?> type) throws Exception {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (constructor.getParameterTypes().length == 0) {
                constructor.setAccessible(true);
                return constructor.newInstance();
            }
        }
        return null;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Walks up the superclasses and stops at java.* classes, so a model extending ArrayList
        // does not have the list's own internals set.
        for (Class<?> c = type; c != null && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static, final and transient fields are skipped; none of them can be set this way
                // or should travel in a parcel.
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || Modifier.isTransient(modifiers)) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Gives a value for each scalar type and null for all others, and callers read that null as
     * not a scalar. The float and double parts, .5 and .25, are exact in binary, so equals holds
     * after the round trip; for booleans, seed 3 gives false.
     */
    private static Object sample(Class<?> type, int seed) {
        if (type == String.class) return "v" + seed;
        if (type == int.class || type == Integer.class) return 100 + seed;
        if (type == long.class || type == Long.class) return 1000L + seed;
        if (type == float.class || type == Float.class) return seed + 0.5f;
        if (type == double.class || type == Double.class) return seed + 0.25;
        if (type == boolean.class || type == Boolean.class) return seed % 2 == 0;
        return null;
    }
}
