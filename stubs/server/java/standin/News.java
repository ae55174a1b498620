/*
 * Part of the stand-in server (stubs/): the interfaces of the news module.
 */
package standin;

class News {

    static void register() {
    }
}
