// Stand-in for the hosted Parse service that ParseNotificationsAPI was written for: a Parse Server on
// this machine (http://127.0.0.1:1337/parse/, the app's com.parse.SERVER_URL) keeping its data in the
// local PostgreSQL (with PostGIS for the geo queries), with the app id and client key the code names.
// Pushes go to ./push-adapter (GET /pushes lists them); ./client-push stands in for the service's
// "client push" setting and ./push-channels for its reading of a push query's channel.
// Start: `node index.js` (PARSE_DATABASE_URI overrides the database address).
const express = require('express');
const { ParseServer } = require('parse-server');
const pushAdapter = require('./push-adapter');
const clientPush = require('./client-push');
const pushChannels = require('./push-channels');

const config = {
    databaseURI: process.env.PARSE_DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5432/syroza_parse',
    appId: 'YOUR_PARSE_APP_ID',
    clientKey: 'YOUR_PARSE_CLIENT_KEY',
    masterKey: 'syroza-local-master',
    serverURL: 'http://127.0.0.1:1337/parse',
    push: { adapter: pushAdapter },
    // No push service hands this device a token here: an installation saved without one gets one
    // standing for that registration (Parse Server sends pushes only to installations with a token).
    cloud: Parse => Parse.Cloud.beforeSave(Parse.Installation, request => {
        if (!request.object.get('deviceToken')) {
            request.object.set('deviceToken', 'local-' + request.object.get('installationId'));
        }
    }),
};

async function main() {
    const api = new ParseServer(config);
    await api.start();
    const app = express();
    app.post('/parse/push', clientPush(config), pushChannels);
    app.get('/pushes', (req, res) => res.json(pushAdapter.sent));
    app.use('/parse', api.app);
    app.listen(1337, '127.0.0.1', () => console.log('Parse Server on ' + config.serverURL));
}

main().catch(error => {
    console.error(error);
    process.exit(1);
});
